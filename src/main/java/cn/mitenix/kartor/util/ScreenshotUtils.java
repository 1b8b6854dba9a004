/*
 * Copies a View's current drawing cache into a new Bitmap, enabling the cache only for the capture
 * and restoring the previous setting. Returns null for a null view or when the copy throws or runs
 * out of memory.
 */
package cn.mitenix.kartor.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * 屏幕截图工具
 *
 */
public final class ScreenshotUtils {
    /**
     * 獲取view截圖
     */
    public static Bitmap takeShot(View v) {  
        Bitmap screenshot = null;  
        
        if (null == v) {
            return screenshot;
        }
        
        try {  
          // Dropping the old cache forces a fresh render.
          v.destroyDrawingCache();
          boolean cacheEnabled = v.isDrawingCacheEnabled();
          if (!cacheEnabled) {
              v.setDrawingCacheEnabled(true);
          }
          screenshot = Bitmap.createBitmap(v.getDrawingCache());
          if (cacheEnabled != v.isDrawingCacheEnabled()) {
              v.setDrawingCacheEnabled(cacheEnabled);
          }
          return screenshot;
        } catch (Exception e) {  
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace(); 
        }  
        
        return null;  
    }  
}
