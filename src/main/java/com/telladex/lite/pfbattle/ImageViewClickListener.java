/*
 * Opens a picture in an external viewer when a tagged view is clicked. The view's string tag is a
 * key into the fragment's preferences, and the stored value is used as a file path. That path is
 * sent in an ACTION_VIEW intent with an image type.
 */
package com.telladex.lite.pfbattle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

final class ImageViewClickListener implements View.OnClickListener {
    ImageViewClickListener(MonsterDetailsFragment monsterDetailsFragment) {
        this.fragment = monsterDetailsFragment;
    }
    
    @Override
    public final void onClick(View v) {
    	
        String tagname = (String)v.getTag();
        // Views with no tag or an empty tag are ignored. A key missing from the preferences yields
        // an empty path, which is still sent.
        if (tagname != null && tagname.length() > 0)
        {
        	String thePicture = this.fragment.preferences.getString(tagname, "");
        	
        	Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(thePicture)), "image/*");
            this.fragment.startActivity(intent);
        }
    }

    // Fields
    final MonsterDetailsFragment fragment;
}
