// Stand-in for Matisse (not served by any registry here): hands the choice to Android's own picker,
// then keeps the images that pass every filter, up to the most allowed.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Unlike Matisse, whose own grid refuses a tap past the limit or on an image a filter rejects,
 * this stub checks only after the system picker returns, toasting each rejected image and silently
 * dropping extra ones.
 */
public class PickerActivity extends Activity {
    private SelectionBuilder spec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionBuilder.current;
        setTheme(spec.theme);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, spec.mimeTypes.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        ArrayList<Uri> result = new ArrayList<>();
        for (Uri uri : picked) {
            String reason = null;
            for (int i = 0; reason == null && i < spec.filters.size(); i++) {
                reason = spec.filters.get(i).filter(this, uri);
            }
            if (reason != null) {
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
            } else if (result.size() < spec.maxSelectable) {
                result.add(uri);
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT, result));
        finish();
    }
}
