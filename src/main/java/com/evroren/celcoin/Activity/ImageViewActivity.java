package com.evroren.celcoin.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.evroren.celcoin.ClassesAuxiliares.DrawerConfig;
import com.evroren.celcoin.ClassesAuxiliares.SwipeBackBaseActivity;
import com.evroren.celcoin.R;

import java.io.InputStream;

/**
 * Shows the picture saved in the private app file named by the "SellerImageBitmap" extra. An
 * "ImageView" extra, if present, sets the toolbar title.
 */
public class ImageViewActivity extends SwipeBackBaseActivity {

    private Toolbar toolbar;
    private ImageView imageView;

    private void loadImage() {
        getSupportActionBar().setTitle("Visualização de imagem");

        if (getIntent().getExtras() != null) {
            CharSequence title = getIntent().getExtras().getCharSequence("ImageView");
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }

            try (InputStream image = openFileInput(getIntent().getExtras().getString("SellerImageBitmap"))) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(image));
            } catch (Exception e) {
                Log.e("ImageViewActivity", "loadImage: ", e);
            }
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.image_view_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageView = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);

        try {
            setupToolbar();
            loadImage();
            setDragEdge(DrawerConfig.Side.LEFT);

        } catch (Exception e) {
            Log.e("ImageViewActivity", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
