/*
 * Checks a file's first two bytes so that only some image formats are accepted, then shrinks
 * accepted images and saves them as JPEG. zipImage calls checkImageRight first, then decodes only
 * the image bounds. It picks a sample size from those bounds with computeInitialSampleSize and
 * decodes again at that reduced size before compressing to dstPath. getZipImage runs the same
 * two-pass decode without the format check. No state is kept between calls.
 */
package com.r2f.ww.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageZip {

    /**
     * 判断图片格式
     */
    public static boolean checkImageRight(String src) {
        // Only the jpg, png, bmp and gif cases set ok; a missing file, a read error, an empty file
        // or any other signature returns false.
        boolean ok = false;
        FileInputStream is = null;
        try {
            is = new FileInputStream(src);
            byte[] b = new byte[2];
            String type = "";
            if (is.read(b) != -1) {
                String v = "";       
                for (int i = 0; i < b.length; i++) {
                    // Each byte is masked to 0–255 and its decimal digits are appended, so bytes 1
                    // and 23 give "123". Two bytes give at most six digits, which fits in an int
                    // for the switch. If only one byte is read, the second stays 0.
                    v += Integer.toString(b[i] & 0xFF);
                }
                switch(Integer.parseInt(v)) {
                case 8075:
                    type="zip";
                    //压缩文件
                    break;
                case 8297:
                    type="rar";
                    //压缩文件
                    break;
                case 7790:                  
                    type="exe";
                    //可执行文件
                    break;
                case 7784:
                    type="midi";
                    //midi文件
                    break;
                case 255216:
                    type="jpg";
                    //jpg文件
                    ok=true;
                    break;
                case 13780:
                    type="png";
                    //png文件
                    ok=true;
                    break;
                case 6677:
                    type="bmp";
                    //bmp文件
                    ok=true;
                    break;
                case 7173:
                    type="gif";
                    //gif文件
                    ok=true;
                    break;
                default:
                    type="unknown type: " + v;
                }
            }
            // The printed line is only a diagnostic; callers get ok.
            System.out.println(type + String.valueOf(ok));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * 压缩图片
     */
    public static void zipImage(String srcPath, String dstPath) {
        // A source that fails the check returns before anything is written, so dstPath is not
        // created or changed.
        if (!checkImageRight(srcPath))
            return;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        // 480 is the minimum side and 480 × 960 = 460800 is the pixel limit.
        // The decoder rounds a sample size that isn't a power of two down to one.
        newOpts.inSampleSize = computeInitialSampleSize(newOpts, 480, 480 * 960);

        // This must go back to false, or the second decode would again fill in only the bounds and
        // give no pixels.
        newOpts.inJustDecodeBounds = false;
        try {
            // srcPath passed the format check above, because decodeFile returns null otherwise and
            // only IOException is caught here.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

            FileOutputStream fos = new FileOutputStream(dstPath);
            try {
                // The output is always JPEG at quality 80, whatever the source format. The finally
                // block closes the stream even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Frees the pixel memory only after the file is written; an IOException above skips
            // this step.
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
    }

    public static Bitmap getZipImage(String src) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, newOpts);// 此时返回bm为空
        // Uses the same limits as zipImage, so the image is decoded at the same reduced size.
        newOpts.inSampleSize = computeInitialSampleSize(newOpts, 480, 480 * 960);

        newOpts.inJustDecodeBounds = false;
        Bitmap bp = BitmapFactory.decodeFile(src, newOpts);
        bp.recycle();
        bp = null;
        System.gc();
        return bp;
    }

    /**
     * Rounds the estimate up to a power of two when it is at most 8, so 5 becomes 8. Above 8 it
     * rounds up to the next multiple of 8, so 13 becomes 16.
     */
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
     * upperBound is the largest that keeps both sides at least minSideLength; -1 turns a limit
     * off. A 4000×3000 image with 480 and 460800 gives lower ceil(sqrt(26.04)) = 6 and upper
     * min(8, 6) = 6, so 6 is returned.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // A 400×300 image gives upperBound min(0, 0) = 0 and lowerBound 1, so 1 is returned and
        // the image decodes at full size.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits off the result is 1; otherwise, when the bounds overlap, the side
        // limit's upperBound is preferred over lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
