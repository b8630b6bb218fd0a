package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * VIEW HOLDER pattern for listview or grid objects (our miniatures)
 * we use a View Holder to store resources found in a View (through bad looking findViewIds). we should be able
 * to tag and hold on to this once we find this for the first time, this minor peformance boost is useful
 * here when so listview/grid miniatures may be available.
 */
final class MiniatureViewHolder 
{
    /**
     * Found once per inflated view and kept in the view's tag, so later binds skip the view
     * lookups.
     */
    View title;
    TextView acValue;
    TextView acFlatFootedValue;
    TextView acTouchValue;
	Button tsButton;
    TextView srValue ;
    TextView srLabel ;
    TextView drLabel ;
    View srdrScroll ;
    Button defensesButton;
    Button conditionsButton;
    TextView hpLabel;
    TextView hpValue;
    TextView hpMaxValue;
    Button dmgButton;
    LinearLayout frame;
    ImageView picture;
	/**
	 * The file name of the picture currently shown; null means none was loaded, so the next stored
	 * picture always triggers a load.
	 */
	String pictureKey;
	final MiniatureAdapter adapter;
	
	MiniatureViewHolder(MiniatureAdapter a) {
		this.adapter = a ;
	}
	
}
