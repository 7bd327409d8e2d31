package com.nornera.android.common;

/**
 * <p>Wrapper class to access res directory resources</p>
 */
public final class R
{
    private R()
    {

    }

    public static final class id
    {
        public static final int ilm_private_id_url=2131363317;
        public static final int ilm_private_id_request=2131363315;
        public static final int ilm_private_id_placeholder=2131363313;
        public static final int ilm_private_id_view_holder=2131363319;
        public static final int ilm_private_id_recycled=2131363314;
        public static final int ilm_private_id_request_listener=2131363316;
        public static final int ilm_private_id_user_listener=2131363318;

        private id()
        {
        }
    }

    public static final class style
    {
        public static final int Theme_NorneRa_NoActionBar=2131886720;
        public static final int Theme_NorneRa_Video_Fullscreen=2131886722;
        public static final int Theme_NorneRa_NoActionBar_Fullscreen=2131886721;

        private style()
        {
        }
    }

    public static final class string
    {
        public static final int app_name=2131820905;

        private string()
        {
        }
    }

}
