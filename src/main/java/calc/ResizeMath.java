package calc;

import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Works out how a bitmap is cut and scaled into a requested size: the size of the new bitmap,
 * the part of the source that is drawn (the largest region with the target's aspect ratio,
 * placed by the scale type) and where it goes in the new bitmap.
 */
public class ResizeMath {

    public static class Result {
        public int width;
        public int height;
        public Rect srcRect;
        public Rect destRect;
    }

    public Result calculator(int imageWidth, int imageHeight, int resizeWidth, int resizeHeight,
                             ImageView.ScaleType scaleType, boolean exactlySame) {
        if (imageWidth <= 0 || imageHeight <= 0 || resizeWidth <= 0 || resizeHeight <= 0) {
            return null;
        }
        Result result = new Result();
        if (imageWidth == resizeWidth && imageHeight == resizeHeight) {
            result.width = imageWidth;
            result.height = imageHeight;
            result.srcRect = new Rect(0, 0, imageWidth, imageHeight);
            result.destRect = new Rect(0, 0, imageWidth, imageHeight);
            return result;
        }

        int newWidth = resizeWidth;
        int newHeight = resizeHeight;
        if (!exactlySame && (newWidth > imageWidth || newHeight > imageHeight)) {
            // keep the requested aspect ratio but never grow past the image
            float scale = Math.min((float) imageWidth / newWidth, (float) imageHeight / newHeight);
            newWidth = Math.max(1, Math.round(newWidth * scale));
            newHeight = Math.max(1, Math.round(newHeight * scale));
        }
        result.width = newWidth;
        result.height = newHeight;
        result.destRect = new Rect(0, 0, newWidth, newHeight);

        if (scaleType == ImageView.ScaleType.FIT_XY || scaleType == ImageView.ScaleType.MATRIX) {
            result.srcRect = new Rect(0, 0, imageWidth, imageHeight);
            return result;
        }

        float scale = Math.min((float) imageWidth / newWidth, (float) imageHeight / newHeight);
        int srcWidth = Math.min(imageWidth, Math.round(newWidth * scale));
        int srcHeight = Math.min(imageHeight, Math.round(newHeight * scale));
        int left;
        int top;
        if (scaleType == ImageView.ScaleType.FIT_START) {
            left = 0;
            top = 0;
        } else if (scaleType == ImageView.ScaleType.FIT_END) {
            left = imageWidth - srcWidth;
            top = imageHeight - srcHeight;
        } else {
            left = (imageWidth - srcWidth) / 2;
            top = (imageHeight - srcHeight) / 2;
        }
        result.srcRect = new Rect(left, top, left + srcWidth, top + srcHeight);
        return result;
    }
}
