package com.nornera.android.engagement;

public final class R {
  private R() {}

  public static final class color {
    public static final int ilm_gray_background = 0x7f0600cb;
    private color() {}
  }

  public static final class drawable {
    public static final int ic_notification = 0x7f0801a2;
    private drawable() {}
  }

  public static final class id {
    public static final int ilm_private_id_placeholder = 0x7f0a05f1;
    public static final int ilm_private_id_recycled = 0x7f0a05f2;
    public static final int ilm_private_id_request = 0x7f0a05f3;
    public static final int ilm_private_id_request_listener = 0x7f0a05f4;
    public static final int ilm_private_id_url = 0x7f0a05f5;
    public static final int ilm_private_id_user_listener = 0x7f0a05f6;
    public static final int ilm_private_id_view_holder = 0x7f0a05f7;
    private id() {}
  }

  public static final class string {
    public static final int app_name = 0x7f110169;
    public static final int ilm_connectivity_troubleshooting;
    public static final int ilm_diagnostic_table_title;
    public static final int ilm_engage_user_set;
    public static final int ilm_internet_available;
    public static final int ilm_location_enabled;
    public static final int ilm_location_troubleshooting;
    public static final int ilm_no;
    public static final int ilm_notification_channel_description;
    public static final int ilm_notification_channel_name;
    public static final int ilm_permissions_granted;
    public static final int ilm_permissions_troubleshooting;
    public static final int ilm_privacy_consent_given;
    public static final int ilm_privacy_troubleshooting;
    public static final int ilm_push_provider_set;
    public static final int ilm_push_provider_troubleshooting;
    public static final int ilm_requirements_header;
    public static final int ilm_status_header;
    public static final int ilm_troubleshooting_header;
    public static final int ilm_user_troubleshooting;
    public static final int ilm_wifi_enabled;
    public static final int ilm_wifi_troubleshooting;
    public static final int ilm_yes;
    public static final int notification_updating = 0x7f11081a;

    static {
      ilm_connectivity_troubleshooting = 0x7f11070d;
      ilm_diagnostic_table_title = 0x7f11070e;
      ilm_engage_user_set = 0x7f11070f;
      ilm_internet_available = 0x7f110710;
      ilm_location_enabled = 0x7f110711;
      ilm_location_troubleshooting = 0x7f110712;
      ilm_no = 0x7f110713;
      ilm_notification_channel_description = 0x7f110714;
      ilm_notification_channel_name = 0x7f110715;
      ilm_permissions_granted = 0x7f110716;
      ilm_permissions_troubleshooting = 0x7f110717;
      ilm_privacy_consent_given = 0x7f110718;
      ilm_privacy_troubleshooting = 0x7f110719;
      ilm_push_provider_set = 0x7f11071a;
      ilm_push_provider_troubleshooting = 0x7f11071b;
      ilm_requirements_header = 0x7f11071c;
      ilm_status_header = 0x7f11071d;
      ilm_troubleshooting_header = 0x7f11071e;
      ilm_user_troubleshooting = 0x7f11071f;
      ilm_wifi_enabled = 0x7f110720;
      ilm_wifi_troubleshooting = 0x7f110721;
      ilm_yes = 0x7f110722;
    }

    private string() {}
  }

  public static final class style {
    public static final int Theme_NorneRa_NoActionBar = 0x7f120280;
    public static final int Theme_NorneRa_NoActionBar_Fullscreen = 0x7f120281;
    public static final int Theme_NorneRa_Video_Fullscreen = 0x7f120282;
    private style() {}
  }
}
