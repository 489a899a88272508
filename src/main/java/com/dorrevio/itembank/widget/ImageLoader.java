/*
 * Wraps Glide requests in static helpers that load a URL, resource id or path into an ImageView, a
 * ViewGroup or a callback. Several helpers work in two passes. A first asBitmap request fetches
 * the image only to read its pixel size, then its callback resizes the ImageView's layout params
 * and starts a second request whose override matches those dimensions. The GIF helpers attach a
 * RequestListener that sums frame delays and reports the total through SizeCallback before Glide
 * draws the animation. The slice helper cuts one tall bitmap into stacked ImageViews so each piece
 * shows at a fixed display height.
 */
package com.dorrevio.itembank.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.listener.BitmapListener;
import com.dorrevio.itembank.util.AppUtils;

/**
 * description：对第三方框架（Glide）加载图片库的简单封装
 */

public class ImageLoader {

    /**
     * Receives the sum of gifDecoder.getDelay(i) over all frame indices, computed by the two
     * size-callback loaders below.
     */
    public interface SizeCallback{

        void onSizeCalculated(int size);
    }


    /**
     *
     * @param context
     * @param url
     * @param imageView
     * @param radius
     * @param left_top
     * @param right_top
     * @param left_bottom
     * @param right_bottom
     */

    public static void loadImageWithTransform(Context context,String url,ImageView imageView,int radius,boolean left_top,boolean right_top,boolean left_bottom,boolean right_bottom){

        // A null context ends the call silently, so neither the placeholder nor the error drawable
        // is set.
        if (context == null) {
            return;
        }
        // The radius argument is in dp and is converted to pixels here, and the four booleans then
        // choose which corners get rounded.
        SelectableCornersTransformation transformation = new SelectableCornersTransformation(context,AppUtils.dpToPx(context, radius));
        transformation.setCorners(left_top,right_top,left_bottom,right_bottom);

        // asBitmap shows an animated source only as a still bitmap. CenterCrop runs before the
        // corner transformation, so corners are rounded on the already cropped image. dontAnimate
        // drops the fade when the result replaces the placeholder.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new CenterCrop(ItemBank.getContext()),transformation)
                .placeholder(R.drawable.loading)//指定加载中显示的资源id
                .error(R.drawable.error)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载图片并以 Bitmap 形式回调
     * @param context
     * @param url
     * @param callback
     */
    public static void loadBitmapCallback(final Context context, final String url,final BitmapListener callback) {
        System.out.println(url);
        // With a null context the callback is never invoked.
        if (context == null) {
            return;
        }
        // A SimpleTarget with no size loads the image at its original size. Only onResourceReady
        // is overridden, so the callback hears nothing on failure. url is passed back so the
        // caller can tell which request finished.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(){

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onBitmapLoaded(url,bitmap);
                    }
                });
    }

    /**
     * 我们可以设置一个宽度 ，Glide先加载图片得到宽高，然后按比例缩放
     * 图片不会失真
     * @param context
     * @param url
     * @param imageView
     * @param width
     */
    public static void loadImageWithWidth(final Context context, final String url, final ImageView imageView, final int width){
        if (context == null) {
            return;
        }
        //首先得到加载图片的宽高
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // This first request decodes the image only to learn its pixel width and
                    // height, and the ImageView is not touched until that arrives.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int originalWidth = resource.getWidth();
                        int originalHeight = resource.getHeight();

                        // The ImageView must already have layout params, because they are read and
                        // changed in place here.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = width;
                        // Height keeps the source aspect ratio using integer division, so width
                        // 300 for a 600x400 image gives 300 * 400 / 600 = 200.
                        params.height = width * originalHeight / originalWidth;
                        // Setting the params again makes the view lay itself out with the new
                        // size. Editing the object alone would not.
                        imageView.setLayoutParams(params);

                        //下面就是加载图片了
                        if (context == null){
                            return;
                        }

                        //将图片大小设置为View控件的大小
                        Glide.with(context)
                               .load(url)
                                .override(width, width * originalHeight / originalWidth)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.error)
                                .dontAnimate()
                                .centerCrop()
                                .into(imageView);
                    }
                });
    }

    /**
     * 按指定宽度等比加载图片并应用图片变换
     * @param context
     * @param url
     * @param imageView
     * @param width
     * @param radius
     */
    public static void loadImageWithWidthAndRadius(final Context context, final String url, final ImageView imageView, final int width, final int radius){
        if (context == null) {
            return;
        }
        //首先得到加载图片的宽高
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // Uses the same two-pass sizing as loadImageWithWidth, with the rounded-corner
                    // transformation added to the second, sized request.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int originalWidth = resource.getWidth();
                        int originalHeight = resource.getHeight();

                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = width;
                        // Worked example: width 200 for a 1000x750 image gives a view height of
                        // 200 * 750 / 1000 = 150, which is also the override height below.
                        params.height = width * originalHeight / originalWidth;
                        imageView.setLayoutParams(params);

                        if (context == null){
                            return;
                        }

                        // Unlike loadImageWithTransform, radius goes to
                        // SelectableCornersTransformation unchanged, with no dpToPx conversion.
                        Glide.with(context)
                                .load(url)
                                .override(width, width * originalHeight / originalWidth)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.error)
                                .dontAnimate()
                                .transform(new BitmapTransformation[]{
                                        new CenterCrop(ItemBank.getContext()),
                                        new SelectableCornersTransformation(ItemBank.getContext(), radius)})
                                .into(imageView);
                    }
                });
    }


    /**
     * 加载 gif 资源，并通过回调返回各帧数值之和
     * @param context
     * @param drawableId
     * @param imageView
     * @param callback
     */
    public static void loadResourceWithSizeCallback(final Context context,int drawableId,ImageView imageView,final SizeCallback callback){

        //注意形参传递过来的类型需要与下面指定的类型相对应
        Glide.with(context)
                .load(Integer.valueOf(drawableId))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Integer, GlideDrawable>(){


                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // The cast assumes the delivered resource is a
                        // GifDrawable. Any other type throws
                        // ClassCastException.
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        // The decoder exposes each frame's delay by index, which the loop below
                        // reads frame by frame.
                        GifDecoder gifDecoder = gifDrawable.getDecoder();
                        // The sum covers every index from 0 to getFrameCount() - 1. When it is 0, the
                        // callback receives 0.
                        int size = gifDrawable.getFrameCount();
                        int totalDelay = 0;
                        for(int i = 0; i < size; i++){
                            // Worked example: a three-frame GIF with delays 100, 100 and 200 ends
                            // with totalDelay 400.
                            totalDelay += gifDecoder.getDelay(i);
                        }
                        // The listener runs before Glide hands the drawable to
                        // GlideDrawableImageViewTarget, whose loop count of 1 makes the GIF play
                        // once.
                        callback.onSizeCalculated(totalDelay);
                        // Returning false lets Glide go on and set the drawable on the target, so
                        // the GIF still appears in imageView after the callback.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and callback is not
                        // called when the load fails.
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(imageView,1));
    }


    /**
     * 加载 gif 图片（磁盘只缓存原始数据），并通过回调返回各帧数值之和
     * @param context
     * @param path
     * @param imageView
     * @param callback
     */
    public static  void loadImageWithSizeCallback(final Context context ,String path ,ImageView imageView ,final  SizeCallback callback ){
        //注意形参传递过来的类型需要与下面指定的类型相对应
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>(){


                    // Mirrors loadResourceWithSizeCallback with a String model, which is why the
                    // listener is typed on String to match load(path).
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // A path that decodes to a still image arrives as a non-GIF drawable and
                        // fails this cast.
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        GifDecoder gifDecoder = gifDrawable.getDecoder();
                        int size = gifDrawable.getFrameCount();
                        int totalDelay = 0;
                        for(int i = 0; i < size; i++){
                            totalDelay += gifDecoder.getDelay(i);
                        }
                        // Called once per successful load. For a single-frame GIF the value is
                        // just that frame's delay.
                        callback.onSizeCalculated(totalDelay);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // As in the resource variant, a failed load leaves callback uncalled.
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(imageView,1));
    }


    /**
     * 加载裁剪图片
     * @param context
     * @param url
     * @param imageView
     * @param resId
     */
    public static void loadImageCropped(Context context, String url, ImageView imageView, int resId){
        // resId is used only as the error drawable, so nothing shows while loading. crossFade
        // fades the result in once it arrives.
        if (context != null){
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .error(resId)
                    .crossFade()
                    .into(imageView);
        }
    }

    /**
     * isDestroyed exists only from API level 17, hence the annotation for that level. A destroyed
     * activity gets no load, since Glide.with rejects one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void loadImageForActivity(Activity activity, String url, ImageView imageView, int resId){
        if (!activity.isDestroyed()){
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .error(resId)
                    .crossFade()
                    .into(imageView);
        }
    }

    /**
     * The request is bound to the fragment's lifecycle and is started only while the fragment is
     * added and has an activity.
     */
    public void loadImageForFragment(Fragment fragment, String url, ImageView imageView, int resId){
        if (fragment != null && fragment.getActivity() != null && fragment.isAdded()) {
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .error(resId)
                    .crossFade()
                    .into(imageView);
        }
    }


    /**将长图按屏幕宽度等比切割成多段，依次加入容器显示
     * @param context
     * @param url
     * @param linearLayout
     */
    public static void loadImageSlices(final Context context, String url, final ViewGroup linearLayout)
    {
        System.out.println(url);
        if (context == null) {
            return;
        }
        // The whole image is decoded at original size before slicing, because the SimpleTarget
        // asks for no scaling.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {

                if (context == null){
                    return;
                }
                // Each full slice is shown 500 pixels tall on screen, and maxSliceHeight below is
                // the number of source rows that map to that height.
                int maxheight = 500;
                int originalHeight = bm.getHeight();

                //每段显示高度 maxheight 对应的原图高度
                int maxSliceHeight = bm.getWidth() * maxheight / AppUtils.getScreenWidth(context);

                // The loop runs one pass beyond the number of whole slices to take the remainder.
                // Example: on a 1080-wide screen, a 720x2000 bitmap gives maxSliceHeight 720 * 500
                // / 1080 = 333, so there are six full slices of 333 rows, then i = 6 with 2000 -
                // 1998 = 2 rows left.
                for (int i = 0; i < originalHeight / maxSliceHeight + 1; i++)
                {
                    ImageView sliceView = new ImageView(context);
                    Bitmap slice;
                    if  (i < originalHeight / maxSliceHeight){
                        sliceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, maxheight));
                        slice = Bitmap.createBitmap(bm, 0, (i*maxSliceHeight), bm.getWidth(), maxSliceHeight);

                    }else {
                        int remainHeight = originalHeight - i * maxSliceHeight;
                        // When the height divides evenly, e.g. 1998 with slices of 333, the extra
                        // pass has 0 rows left and stops here, because createBitmap would reject a
                        // zero height.
                        if (remainHeight <= 0) {
                            break;
                        }
                        // The remainder keeps the same scale as the full slices, so 2 source rows
                        // give 2 * 500 / 333 = 3 display pixels.
                        sliceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, remainHeight * maxheight / maxSliceHeight));
                        slice = Bitmap.createBitmap( bm, 0, (i*maxSliceHeight), bm.getWidth(), remainHeight);
                    }
                    sliceView.setImageBitmap(slice);
                    // FIT_XY stretches each slice to its view. The proportions hold only when the
                    // container is as wide as the screen, since maxSliceHeight was derived from
                    // the screen width.
                    sliceView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Slices are appended after any views already in the container, and nothing is
                    // removed first.
                    linearLayout.addView(sliceView);//往容器将若干个图片从上到下依次加入。
                }

            }
        });
    }


    /**
     * Follows the same two-pass load as loadImageWithWidth, using the screen width as the target
     * width. listener is attached only to the second, sized request, so it never sees the first
     * measuring load.
     */
    public static void loadImageFitWidth(final Context context, String url, final ImageView imageView, final RequestListener<String, GlideDrawable> listener) {
        System.out.println(url);
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int originalWidth = bitmap.getWidth();
                        int originalHeight = bitmap.getHeight();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = AppUtils.getScreenWidth(context);
                        // Worked example: a 1080 screen and a 540x300 image give a height of 1080
                        // * 300 / 540 = 600.
                        params.height = (AppUtils.getScreenWidth(context) * originalHeight / originalWidth);
                        imageView.setLayoutParams(params);
                        if (context == null) {
                            return;
                        }
                        //以宽为基准，显示控件的宽
                        Glide.with(context)
                                .load(url)
                                .override(AppUtils.getScreenWidth(context), AppUtils.getScreenWidth(context) * originalHeight / originalWidth)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.error)
                                .dontAnimate()
                                .centerCrop()
                                .listener(listener)
                                .into(imageView);
                    }
                });
    }

    /**
     * Same as loadImageFitWidth, except the view is made shorter by offset dp converted to pixels.
     */
    public static void loadImageFitWidthWithOffset(final Context context, String url, final ImageView imageView, final int offset,final RequestListener<String, GlideDrawable> listener) {
        System.out.println(url);
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int originalWidth = bitmap.getWidth();
                        int originalHeight = bitmap.getHeight();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = AppUtils.getScreenWidth(context);
                        // Only the layout height is reduced here. The override below still asks
                        // for the full proportional height, so the decoded image is taller than
                        // the view by that offset.
                        params.height = (AppUtils.getScreenWidth(context) * originalHeight / originalWidth) - AppUtils.dpToPx(context, offset);
                        imageView.setLayoutParams(params);
                        if (context == null) {
                            return;
                        }
                        //以宽为基准，显示控件的宽
                        Glide.with(context)
                                .load(url)
                                .override(AppUtils.getScreenWidth(context), AppUtils.getScreenWidth(context) * originalHeight / originalWidth)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.error)
                                .dontAnimate()
                                .centerCrop()
                                .listener(listener)
                                .into(imageView);
                    }
                });
    }





}
