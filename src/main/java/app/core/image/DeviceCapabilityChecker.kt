package app.core.image

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Class check for device support: free storage and Google Play services.
 */
object DeviceCapabilityChecker {

    /**
     * @param status [Int]
     * @return [Boolean] Google play is okay or not
     */
    private fun isPlayServicesStatusOk(status: Int?) : Boolean {
        // Only SUCCESS returns true; a null status counts as not available.
        return when (status) {
            ConnectionResult.API_UNAVAILABLE,
            ConnectionResult.NETWORK_ERROR,
            ConnectionResult.RESTRICTED_PROFILE,
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SIGN_IN_REQUIRED -> false
            else -> status == ConnectionResult.SUCCESS
        }
    }

    /** getFreeStorageMb
     *
     * @return [Double] free space of the data directory in MB
     */
    private fun getFreeStorageMb() :  Double {

        val data = Environment.getDataDirectory()
        val stat = StatFs(data.path)
        val blockSize: Long
        val availableBlocks: Long

        // Before API 18 only the int getters exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.blockSize.toLong()
            availableBlocks = stat.availableBlocks.toLong()
        } else {
            blockSize = stat.blockSizeLong
            availableBlocks = stat.availableBlocksLong
        }

        // Example: 4096-byte blocks and 200000 free blocks give 819200000 bytes, or 781.25 MB.
        return ((blockSize * availableBlocks) / (1024.0f * 1024.0f)).toDouble()
    }

    /** isDeviceSupported
     *
     * Device needs more than `500mb` free in the data directory
     *
     * Check for:
     *  - Google play service
     * @param context [Context]
     * @return [Boolean] device supported or not
     */
    fun isDeviceSupported(context: Context) : Boolean {
        val googleApi : GoogleApiAvailability? = GoogleApiAvailability.getInstance()
        // Because of &&, Play services is queried only when more than 500 MB is free.
        return (getFreeStorageMb() > 500) && isPlayServicesStatusOk(googleApi?.isGooglePlayServicesAvailable(context))
    }
}
