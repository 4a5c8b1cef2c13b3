/*
 * Describes each camera's capabilities as a JSON array, cached in app preferences. getDeviceInfo
 * returns the cached string if it looks complete. Otherwise it queries every camera id for its
 * output sizes, frame-rate ranges in millifps, facing and sensor orientation, then stores and
 * returns the new JSON. getCameraIdList supplies the id order that Cam2Impl uses to map a numeric
 * index to an id.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.welvilia.base.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.welvilia.util.AppLog;

public class Cam2InfoImpl
{
    private static final String TAG = "Cam2InfoImpl ";
    public static String[] getCameraIdList()
    {
        CameraManager cam = (CameraManager)VideoCaptureDeviceInfoAndroid.getContext().getSystemService(Context.CAMERA_SERVICE);
        String[] list     = null;
        // Any failure yields null; Cam2Impl then falls back to id "0".
        try { list        = cam.getCameraIdList(); } catch (Exception e) { }
        return list;
    }
    public static String getDeviceInfo(Context context)
    {
        final String json = AppPreferences.getCam2Caps();
        if (!json.isEmpty())
        {
            AppLog.info(TAG + "from pref:" + json.replaceAll("[\\t\\n\\r]"," "));
            // Only checks substrings, so a cached string holding these words is returned without
            // being parsed.
            if (json.contains("name") &&
                json.contains("sizes") &&
                json.contains("width") &&
                json.contains("height"))
            {
                return json;
            }
            AppLog.error(TAG + " Invalid caps, query again.");
        }

        // Returned on any exception and not cached, so the next call queries the cameras again.
        final String defaultValue = "[]";
        try
        {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = manager.getCameraIdList();
            AppLog.info(TAG + "cameraIdList:" + cameraIdList.length);

            JSONArray camerasArray = new JSONArray();
            // Entries follow getCameraIdList order, so array position matches the index Cam2Impl
            // resolves.
            for(final String id : cameraIdList)
            {
                JSONObject cameraObject = new JSONObject();
                // Added before being filled; later puts on the same object still show in the
                // array.
                camerasArray.put(cameraObject);

                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Range<Integer>[] fpsRanges            = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                List<Size> sizes                      = getSupportedSizes(characteristics);

                JSONArray sizesArray = new JSONArray();
                for(Size size : sizes)
                {
                    JSONObject sizeObject = new JSONObject();
                    sizeObject.put("width", size.getWidth());
                    sizeObject.put("height", size.getHeight());
                    sizesArray.put(sizeObject);
                }

                // One factor is applied to every range, so all are reported in millifps, e.g.
                // [15,30] becomes 15000 to 30000.
                int fpsUnitFactor       = getFpsUnitFactor(fpsRanges);
                JSONArray rangesArray   = new JSONArray();
                for(Range<Integer> range : fpsRanges)
                {
                    JSONObject rangeObject = new JSONObject();
                    rangeObject.put("min_mfps", range.getLower() * fpsUnitFactor);
                    rangeObject.put("max_mfps", range.getUpper() * fpsUnitFactor);
                    rangesArray.put(rangeObject);
                }

                final boolean isFrontFacing = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
                final int    rotation       = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                cameraObject.put("name", id);
                cameraObject.put("front_facing", isFrontFacing)
                            .put("orientation", rotation)
                            .put("sizes", sizesArray)
                            .put("mfpsRanges", rangesArray);
            }
            // Stored with indentation; line breaks are replaced only in the log copy.
            final String camerasJson = camerasArray.toString(2);
            AppLog.info(TAG + camerasJson.replaceAll("[\\t\\n\\r]"," "));
            AppPreferences.setCam2Caps(camerasJson);
            return camerasJson;
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Only the first range decides: an upper bound below 1000 is taken as whole fps and scaled by
     * 1000, otherwise the values are kept; an empty array gives 1000.
     */
    static int getFpsUnitFactor(final Range<Integer>[] fpsRanges)
    {
        return fpsRanges.length == 0 ? 1000 : (fpsRanges[0].getUpper() < 1000 ? 1000 : 1);
    }

    static List<Size> getSupportedSizes(final CameraCharacteristics characteristics)
    {
        final StreamConfigurationMap streamMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        final int supportLevel =
                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        // Sizes offered for SurfaceTexture outputs.
        final android.util.Size[] nativeSizes =
                streamMap.getOutputSizes(SurfaceTexture.class);

        // Only LEGACY hardware before API 22 is filtered; every other device gets the full list.
        final boolean isLegacyDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 &&
                                       supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        if (!isLegacyDevice)
        {
            return Arrays.asList(nativeSizes);
        }

        // Legacy devices: keep only sizes with the active array's aspect ratio.
        final Rect activeArraySize =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        final List<Size> filteredSizes = new ArrayList<Size>();

        for (Size size : nativeSizes)
        {
            // Cross-multiplying compares aspect ratios without division, e.g. array 4000x3000
            // keeps 640x480 (1920000 on both sides) but drops 1280x720 (2880000 vs 3840000).
            if (activeArraySize.width() * size.getHeight() == activeArraySize.height() * size.getWidth())
            {
                filteredSizes.add(size);
            }
        }
        return filteredSizes;
    }
}
