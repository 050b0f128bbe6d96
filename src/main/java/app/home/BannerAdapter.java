package app.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen's banners. Each slider is a map of "gambar" (image URL), "jenis" and "link".
 */
class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList sliders;
    private final MainViewModel mainViewModel;

    BannerAdapter(Context context, ArrayList sliders, int imageWidth, MainViewModel mainViewModel) {
        this.context = context;
        this.sliders = sliders;
        this.mainViewModel = mainViewModel;
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HashMap slider = (HashMap) sliders.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load((String) slider.get("gambar")).into(image);
        // A touch pauses the slides; the home screen lets them go on after 3 s.
        image.setOnTouchListener((v, event) -> {
            mainViewModel.setScrollEnabled(false);
            return false;
        });
        image.setOnClickListener(v -> openBanner(slider));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A "menu" banner's link is a menu id, opened by the home screen; any other link opens as is.
     */
    private void openBanner(HashMap slider) {
        String link = (String) slider.get("link");
        if ("menu".equals(slider.get("jenis"))) {
            mainViewModel.setMenuCode(link);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
