package net.drabeno.chat.utils.views;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import net.drabeno.chat.R;
import net.drabeno.chat.media_helpers.ProfileImageLoader;
import net.drabeno.chat.utils.Utils;

/**
 * Shows one photo over the whole screen. Extras: "imagePath" (the full photo URL) and
 * "imageThumbPath" (shown while it loads).
 */
public class ImageViewFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);

        // Photos shown here are as private as the screens that open it.
        Utils.setSecureFlag(getWindow());

        ImageView imageView = findViewById(R.id.iv_full_screen);
        ProgressBar progressBar = findViewById(R.id.pb_full_screen);
        // The gallery sends photo URLs ("isFile" false), loaded with the user's token.
        new ProfileImageLoader(imageView, progressBar).loadMedia(getIntent().getStringExtra("imagePath"),
                getIntent().getStringExtra("imageThumbPath"));
    }
}
