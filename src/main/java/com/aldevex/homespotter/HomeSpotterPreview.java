/*
 * Shows a live camera preview and reports the camera's viewing angles to a listener. initSurface
 * adds a SurfaceView and registers this object for its surface callbacks. When the surface is
 * created, the camera is opened on a dedicated handler thread while the calling thread waits for
 * that open to finish. When the surface changes, the preview starts, the display orientation is
 * set and the angles are sent. The Camera lives in a static field shared by every instance, so
 * releaseCamera on one instance clears it for all of them.
 */
package com.aldevex.homespotter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.util.PermissionHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A basic Camera preview class
 */
public class HomeSpotterPreview extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    protected static final String TAG = HomeSpotterPreview.class.getSimpleName();
    
    /**
     * Holder of the internal SurfaceView, set in initSurface; the opened camera streams its
     * preview into it.
     */
    SurfaceHolder holder;
    /**
     * Static, so a camera that was stopped but not released carries over to a new instance, and
     * requestOpen reconnects to it instead of opening another.
     */
    static Camera camera;
    
    /**
     * This thread starts in its constructor and quits when the view leaves its window, which is
     * never attached again (its fragment inflates a new view). Its handler runs camera open calls
     * off the calling thread.
     */
    final CameraHandlerThread cameraThread = new CameraHandlerThread();
    
    /**
     * May be null; every callback below checks it before use.
     */
    PreviewListener listener;

    public interface PreviewListener
    {
        /**
         * Angles are in degrees, passed vertical first; they fall back to 45 when the camera or
         * its parameters cannot supply them.
         */
        void onViewAngles(float verticalAngle, float horizontalAngle);
        
        void onPermissionDenied();
        
        void onCameraError(String cause);
    }
    
    class CameraHandlerThread extends HandlerThread
    {
        Handler handler = null;
        
        public CameraHandlerThread()
        {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which returns null for an unstarted
            // thread.
            start();
            handler = new Handler(getLooper());
        }
        
        /**
         * Synchronized because notify needs this thread object's monitor; it wakes the wait in
         * requestOpen.
         */
        protected synchronized void signal()
        {
            // Precondition: the caller must hold this thread object's monitor, as openCamera does,
            // or wait below throws IllegalMonitorStateException.
            notify();
        }
        
        public void requestOpen()
        {
            try
            {
                // On denial the listener is told and the method returns before posting or waiting,
                // so no camera is opened.
                PermissionHelper.requirePermission(Manifest.permission.CAMERA);
            }
            catch (PermissionDeniedException ex)
            {
                if (listener != null) listener.onPermissionDenied();
                return;
            }
            
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Reuse the camera if it is still held.
                        if (camera != null) camera.reconnect();
                        else camera = Camera.open();
                        // The holder must already have a surface, which is why openCamera is
                        // driven from surfaceCreated.
                        camera.setPreviewDisplay(holder);
                        // Zero is passed as the camera id that setCameraDisplayOrientation hands
                        // to getCameraInfo.
                        setCameraDisplayOrientation(0);
                    }
                    catch (NullPointerException ex)
                    {
                        logging.Logger.error("Error opening camera", ex);
                        if (listener != null) listener.onCameraError("Error opening camera. Please ensure your device has a rear-facing camera.");
                    }
                    catch (IOException ex)
                    {
                        logging.Logger.error("Error opening camera", ex);
                    }
                    // Reached after success and after either caught exception, so the waiting
                    // caller is woken in those cases.
                    signal();
                }
            });
            try
            {
                // Releases the monitor held by openCamera so the posted runnable can take it in
                // signal.
                wait();
            }
            catch (InterruptedException ex)
            {
                logging.Logger.warn("wait was interrupted");
            }
        }
    }
    
    public HomeSpotterPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSurface(context);
    }
    
    public HomeSpotterPreview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initSurface(context);
    }
    
    private float getHorizontalAngle(Camera camera)
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            try
            {
                return params.getHorizontalViewAngle();
            }
            catch (NullPointerException ex)
            {
                // Fall back to a default angle.
                return (float)45.0;
            }
        }
        else return (float)45.0;
    }
    
    private float getVerticalAngle(Camera camera)
    {
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            try
            {
                return params.getVerticalViewAngle();
            }
            catch (NullPointerException ex)
            {
                // Fall back to a default angle.
                return (float)45.0;
            }
        }
        else return (float)45.0;
    }
    
    /**
     * Builds the surface once per construction; each constructor calls this after super.
     */
    private void initSurface(Context context)
    {
        final SurfaceView internalSurface = new SurfaceView(context);
        internalSurface.setZOrderMediaOverlay(true);
        
        addView(internalSurface);
        
        holder = internalSurface.getHolder();
        holder.addCallback(this);
        
        holder.setKeepScreenOn(true);
        
        // Push-buffer type is the legacy setting the camera preview expects for this surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void openCamera()
    {
        // Holding the thread's monitor here is what lets requestOpen call wait and lets signal
        // pair with it.
        synchronized (cameraThread)
        {
            cameraThread.requestOpen();
        }
    }
    
    /**
     * Nulls the shared field, so the next open calls Camera.open rather than reconnect.
     */
    public void releaseCamera()
    {
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
            logging.Logger.debug("Camera was release!");
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the looper, after which nothing more can be posted to the handler; the thread is
        // not restarted.
        cameraThread.quit();
    }
    
    public void startPreview()
    {
        if (camera != null)
        {
            // Does nothing until a camera has been opened, so surfaceChanged before the open
            // finishes only skips the preview.
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // Use the first supported preview size.
            Camera.Size size = sizes.get(0);
            // The first entry of the supported list is used as is; no size is matched to the view.
            params.setPreviewSize(size.width, size.height);
            params.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(params);
            camera.setPreviewCallbackWithBuffer(this);
            // Start the preview.
            camera.startPreview();
        }
    }
    
    /**
     * Task to notify anything of the horizontal and vertical angles of this particular camera.
     */
    public void notifyViewAngles()
    {
        // Each getter returns 45 when the camera is null or its parameters throw, so the listener
        // always gets two values.
        float verticalAngle = getVerticalAngle(camera);
        float horizontalAngle = getHorizontalAngle(camera);
        if (listener != null) listener.onViewAngles(verticalAngle, horizontalAngle);
    }
    
    
    //##########################################################################
    // Camera.PreviewCallback interface.
    //##########################################################################
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Hands the frame buffer back to the camera's queue so it can be filled again.
        camera.addCallbackBuffer(data);
    }
    
    //##########################################################################
    // SurfaceHolder.Callback interface.
    //##########################################################################
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The obligatory log statement.
        logging.Logger.debug("surfaceCreated() was called");
        openCamera();
    }
    
    //##########################################################################
    // SurfaceHolder.Callback interface.
    //##########################################################################
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        logging.Logger.debug("surfaceDestroyed() was called");
        // The camera is stopped but kept, so a recreated surface reconnects to the same instance.
        if (camera != null) camera.stopPreview();
    }

    //##########################################################################
    // SurfaceHolder.Callback interface.
    //##########################################################################
    @SuppressLint("NewApi")
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int arg2, int arg3)
    {
        // The obligatory log statement.
        logging.Logger.debug("surfaceChanged() was called");
        
        // Start the preview only once there is somewhere to stream to.
        startPreview();
        
        // Set the camera orientation.
        setCameraDisplayOrientation(0);
        
        // Notify any listeners of the angles.
        notifyViewAngles();
    }
    
    /**
     * The argument is used as the camera id for getCameraInfo, not as a screen rotation; the
     * screen rotation is read from the window manager.
     */
    @SuppressLint("NewApi")
    protected void setCameraDisplayOrientation(int rotation)
    {
        if (camera == null) return;
        
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        
        WindowManager wm = (WindowManager) BaseApplication.getSystemServiceByName(Context.WINDOW_SERVICE);
        int screenRotation = wm.getDefaultDisplay().getRotation();
                
        int degrees = 0;
        
        // Maps the Surface rotation constant to degrees; any other value leaves degrees at zero.
        switch (screenRotation)
        {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        
        android.hardware.Camera.getCameraInfo(rotation, info);
        
        int result = info.orientation;
        
        Camera.Parameters params = camera.getParameters();
            
        // For these Build.MODEL values the sensor orientation is offset by 180 instead; for
        // example, orientation 90 with screen 90 gives |90 - 90 - 180| % 360 = 180.
        if (Arrays.asList("KFAPWA", "KFSOWI", "KFTHWA", "KFAPWI", "KFJWI", "KFJWA", "KFTHWI").contains(Build.MODEL))
        {
            result = Math.abs(result - degrees - 180) % 360;
        }
        else result = (info.orientation - degrees + 360) % 360;
        
        camera.setDisplayOrientation(result);
    }
    
    /**
     * Scans every camera id and returns true at the first back-facing one; it returns false when
     * there are no cameras or none face back.
     */
    public static boolean hasBackCamera()
    {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        
        for (int i = 0; i < numberOfCameras; i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public void setHomeSpotterPreviewListener(PreviewListener listener)
    {
        this.listener = listener;
    }
}
