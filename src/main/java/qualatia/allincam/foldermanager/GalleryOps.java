package qualatia.allincam.foldermanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import qualatia.allincam.common.category;

/**
 * Builds one 64x64 thumbnail per category from its first picture. The list passed in is updated in
 * place and returned.
 */
public class GalleryOps {

    Context context;
    public ArrayList<category> categoryList;//olan kategory listlerimiz
    public static  String mainPath;

    ArrayList<BitmapDrawable> galleryDrawables;
    ArrayList<String> galleryPaths;

    public  GalleryOps(Context initContext, String mPath, ArrayList<category> clist){
        this.context=initContext;
        this.mainPath=mPath;
        this.categoryList=clist;
    }

    //media scannerda kendi dizinemizin gözükmesini sağlar.
    public Uri galleryAddPic(String pathOfFile) {// resmin yolu alınıyor
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = null;
            if(pathOfFile!=""){
                File f = new File(pathOfFile);//dosyaya dönüştürülüyor.
                contentUri = Uri.fromFile(f);//uri ye dönüştürülüyor.
                mediaScanIntent.setData(contentUri);// gönderdiğimiz uri yi veriyoruz.
                context.sendBroadcast(mediaScanIntent);//yolladığımız uri yi broadcast ediyoruz
            }
        return  contentUri;//gönderdiğimiz uriyi dönüyoruz.
    }

    //bitmap in boyutunu kaça bölünecek onu hesaplıyoruz
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // If neither side exceeds the requested size, the factor stays 1 and the image is decoded
        // at full size.
        if (height > reqHeight|| width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight&& (halfWidth / inSampleSize) >reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    //fileden bitmapap yapıyor.
    public Bitmap decodeSampledBitmapFromFile(Resources res, String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass only outWidth/outHeight are filled; no pixels are allocated, and decodeFile
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);//resmin boyutunu bulmak için bitmap okunur.
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);// gönderilen boyuta göre resim decode ediliyor.
    }

    /**
     * Creating all the thumbnails
     * */
    // her category için ilk resimden ikon yapılır ve categoryye verilir.
    public ArrayList<category> createDrawablesFromGallery(Resources res) {
        File mainDir = new File(mainPath + "categories");
           ArrayList<BitmapDrawable> tempGalleryDrawables = new ArrayList<BitmapDrawable>();
           ArrayList<String> tempGalleryPaths = new ArrayList<String>();

            for (int i = 0; i < categoryList.size(); ++i) {

                boolean noFiles = false;
                if (categoryList.get(i).getNumFiles() == 0) {
                    noFiles = true;
                }

                category curCategory = categoryList.get(i);

                Bitmap thumbImage=null;
                BitmapDrawable drawable = null;
                String imagePath = null;

                if (noFiles == false) {

                    // The category's first picture becomes its icon. This line is only reached
                    // when getNumFiles() is non-zero.
                    imagePath = curCategory.getAbsPath() + "/" + curCategory.pictureList.get(0);

                    thumbImage = decodeSampledBitmapFromFile(context.getResources(), imagePath, 64, 64);
                    drawable = new BitmapDrawable(res, thumbImage);// bitmap drawable a dönüşüyor.
                }
               else
               {
                   // The "emptydir:" prefix marks the entry of a category with no pictures, so it
                   // cannot be taken for a real file path.
                   imagePath = "emptydir:" + categoryList.get(i).getAbsPath();
                    // Empty categories get a plain white 64x64 square, the same size as real
                    // thumbnails.
                    thumbImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(thumbImage);
                    canvas.drawColor(Color.WHITE);
                    drawable = new BitmapDrawable(res, thumbImage);// bitmap drawable a dönüşüyor.
                }

                    tempGalleryDrawables.add(drawable);//drawable liste ekleniyor.
                    tempGalleryPaths.add(imagePath);//resimlerin pathi toplanıyor
                    curCategory.setBitMap(drawable); //ikon categoryye veriliyor.
                }


        // The fields are replaced only after every category has been handled.
        galleryDrawables=tempGalleryDrawables;
        galleryPaths=tempGalleryPaths;

        return this.categoryList;
    }

}
