package com.telladex.lite.pfbattle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telladex.bestiary.Monster;

/*
 * adaptador simple para combatientes en el cuadro de combate.
 * en cada entry insertamos un nombre, si tiene condiciones, su vida.
 */
final class MiniatureAdapter extends ArrayAdapter
{
	final BattleMiniaturesFragment fragment;
    private int lastAnimatedPosition;

    @SuppressWarnings("unchecked")
    public MiniatureAdapter(BattleMiniaturesFragment fragment, Context context, int resource, int textViewResourceId, Battle battle) {

        // The layout and text view given to the constructor are ignored here; fixed resource ids
        // are passed instead.
        super(context, R.layout.battle_monster_miniature, R.id.miniatureTitle, battle.getCombatants());

        // initialize the "last animated position" to an unused idx, we really don't
        // wan't to miss our first entry animation... assuming it will happen only when
        // the adapter actually has an item, which doesn't need to be true
        this.lastAnimatedPosition = -1;
        this.fragment = fragment;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // The row reads the battle's list directly, not the adapter's own copy, so both must hold
        // the same combatants.
        BattleParticipant bp = this.fragment.battle.getCombatants().get(position);

        // create a new view holder that will store the current state of our view
        MiniatureViewHolder viewHolder;
        View ret;

        // if we dont have a convert view we need to create a new view layout using our params
        if (convertView == null) {

            // we store our convert view in our view holder
            ret = super.getView(position, convertView, parent);
            viewHolder = new MiniatureViewHolder(this) ;

            // very smart method to find (once) all the views and store it in the view holder
            viewHolder.title = ret.findViewById(R.id.miniatureTitle);
            viewHolder.acValue = (TextView) ret.findViewById(R.id.miniatureACValue);
            viewHolder.acFlatFootedValue = (TextView) ret.findViewById(R.id.miniatureACValueFlatFooted);
            viewHolder.acTouchValue = (TextView) ret.findViewById(R.id.miniatureACValueTouch);
            viewHolder.tsButton = (Button) ret.findViewById(R.id.btnMiniTS);
            viewHolder.srValue = (TextView) ret.findViewById(R.id.miniatureSRValue);
            viewHolder.srLabel = (TextView) ret.findViewById(R.id.miniatureSRLabel);
            viewHolder.drLabel = (TextView) ret.findViewById(R.id.miniatureDRLabel);
            viewHolder.srdrScroll = ret.findViewById(R.id.scrollSRDR);
            viewHolder.defensesButton = (Button) ret.findViewById(R.id.btnMiniDefenses);
            viewHolder.conditionsButton = (Button) ret.findViewById(R.id.btnMiniConditions);
            viewHolder.hpLabel = (TextView) ret.findViewById(R.id.miniatureHPLabel);
            viewHolder.hpValue = (TextView) ret.findViewById(R.id.miniatureHPValue);
            viewHolder.hpMaxValue = (TextView) ret.findViewById(R.id.miniatureHPMaxValue);
            viewHolder.dmgButton = (Button) ret.findViewById(R.id.btnMiniDMG);
            viewHolder.frame = (LinearLayout) ret.findViewById(R.id.miniatureFrame);
            viewHolder.picture = (ImageView) ret.findViewById(R.id.miniaturePic);
            // The first key is the source name, so the picture check below reloads whenever the
            // stored file name differs from it.
            viewHolder.pictureKey = bp.getSourceName();

            // store our viewholder in the view and release it for this run...
            // we have just wasted the inflater really hard, we don't want our data to be lost!
            ret.setTag(viewHolder);

        } else {
            // otherwise, if we already have a view, we reinflate it but, yes! keeping the view holder we had
            ret = super.getView(position, convertView, parent);
            // and here the other side of the metal.
            viewHolder = (MiniatureViewHolder) ret.getTag() ;
        }

        // ensure current monster idx is stored within the EX button containers so we can trigger monster dialogs later
        viewHolder.title.setTag(position);
        viewHolder.tsButton.setTag(position);
        viewHolder.conditionsButton.setTag(position);
        viewHolder.hpValue.setTag(position);
        viewHolder.hpLabel.setTag(position);
        viewHolder.hpMaxValue.setTag(position);
        viewHolder.dmgButton.setTag(position);
        viewHolder.defensesButton.setTag(position);

        // calculate some hp related stuff and cache it for later use
        int hp = bp.getHitPoints();
        int maxHp = bp.getMaxHitPoints();

        // miniature initialization
        String[] labels;
        String dr = "";
        String sr = "";

        // if the entity has cached values, we use it, since we cannot read the stats from the sheet
        if (bp.cacheEnabled) {
            // Cached combatants keep their armor class as text split by ';', normal then
            // flat-footed then touch; fewer than two parts leaves whatever the reused view last
            // showed, and a missing touch part (an empty one, dropped by split) shows as 0.
            labels = bp.cachedArmorClass.split(";");
            // the title is indicating (through a different color) whether it is an NPC or a PC,
            // both hand edited instead of populated by a sheet
        	if (bp.isNpc) {
                viewHolder.title.setBackgroundResource(R.drawable.myheader_miniature_npc_indicator);
            } else {
                viewHolder.title.setBackgroundResource(R.drawable.myheader_miniature_pg_indicator);
            }
            // also, there's nothing better to show for SR and DR but blank
            viewHolder.srdrScroll.setVisibility(View.INVISIBLE);
            // also, we cannot provide a list of defensives of any monster
            viewHolder.defensesButton.setVisibility(View.INVISIBLE);
            if (labels.length > 1) {
                viewHolder.acValue.setText(labels[0]);
                viewHolder.acFlatFootedValue.setText(labels[1]);
                viewHolder.acTouchValue.setText(labels.length > 2 ? labels[2] : "0");
            }
        } else {
            // if not cached, we should get our values from the only hump in the camel
            // this may be not the best idea since we are rendering the sheet each time to get our stats, yadda,
            // time is ticking...

            // but first of all, we better reset the title to a monster automated creation because if we dont
            // and since our views are being reused from other objects, we may screw up a P.C. indicator
            viewHolder.title.setBackgroundResource(R.drawable.myheader_miniature_indicator);
            viewHolder.srdrScroll.setVisibility(View.VISIBLE);
            viewHolder.defensesButton.setVisibility(View.VISIBLE);
            // and finally we can access the sheet
            Monster sheet = bp.getSheet();
            labels = new String[3];
            labels[0] = sheet.armorClass.get("AC") + "";
            labels[1] = sheet.armorClass.get("FLAT-FOOTED") + "";
            labels[2] = sheet.armorClass.get("TOUCH") + "";
            viewHolder.acValue.setText(labels[0]);
            viewHolder.acFlatFootedValue.setText(labels[1]);
            viewHolder.acTouchValue.setText(labels[2]);
            sr = sheet.spellResistance + "";
            if (sheet.spellResistanceNote != null) {
                sr += sheet.spellResistanceNote;
            }
            dr = this.fragment.getString(R.string.monster_dr) + " " + sheet.damageReduction;

            viewHolder.srValue.setText(sr);
            viewHolder.drLabel.setText(dr);
            // if the monster has no SR, we simply wont display SR at all, we should add a condition to regular monsters too
            if (sheet.spellResistance == 0) {
                viewHolder.srValue.setVisibility(View.GONE);
                viewHolder.srLabel.setVisibility(View.GONE);
            } else {
                viewHolder.srValue.setVisibility(View.VISIBLE);
                viewHolder.srLabel.setVisibility(View.VISIBLE);
            }
            // Length three means no reduction text follows the label and space, for example a
            // two-letter label plus " " when the value appended is empty.
            if (dr.length() == 3) {
                viewHolder.drLabel.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.drLabel.setVisibility(View.VISIBLE);
            }
            // With no SR and no reduction text after the DR label, the SR/DR strip is hidden.
            if (sheet.spellResistance == 0 && dr.length() == 3) {
                // also, if we have SR and DR blank, we should hide this, 0/0 looks ugly and may lead
                // the players to asume it has sr and dr = 0 or indicate it was not provided by the sheet
                viewHolder.srdrScroll.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.srdrScroll.setVisibility(View.VISIBLE);
            }
            // also, in the case where EVERY array is empty, im just going to hide the defenses button
            if (sheet.immunities.size() == 0 && sheet.resistances.isEmpty() && sheet.defensiveAbilities.isEmpty() && sheet.weaknesses.isEmpty()) {
                viewHolder.defensesButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.defensesButton.setVisibility(View.VISIBLE);
            }
        }

        // the conditions buton is the most shiny gold one, shagalagaleta, feeling like a cat, smiling, so it comes to be
        // when colored when there are conditions applied to the monster, and hidden in a box when no conditions are present,
        // rest assured my old pal, this was no trivial task
        if (bp.conditions != null && bp.conditions.size() > 0) {
            viewHolder.conditionsButton.setBackgroundResource(R.drawable.my_text_background_cake_4_evidence);
        } else {
            viewHolder.conditionsButton.setBackgroundResource(R.drawable.my_text_background_cake_4);
        }

        // this two labels have no trick, set them, always, plain and simple
        viewHolder.hpMaxValue.setText(maxHp + "");
        viewHolder.hpValue.setText(hp + "");

        // ok, now, not so simple, this little silly fella is where the amount of green in the CMON!!
        // pass this test and you will need some yellow
        // filth it up completely and it must be red 'o clock
        double currentValue = hp;
        double maxValue = maxHp;
        if (currentValue / maxValue <= .66 && currentValue / maxValue > .33) {
            // LESS than 66% of health left, paint it WHITE and place a good background!
            viewHolder.hpValue.setTextColor(this.fragment.getResources().getColor(R.color.white));
            viewHolder.hpValue.setBackgroundResource(R.drawable.my_miniature_text_background_damaged);
        } else if (currentValue / maxValue <= .33 && currentValue / maxValue > 0.0) {
            // LESS than 33% of health left, paint it WHITE and place a better background
            viewHolder.hpValue.setTextColor(this.fragment.getResources().getColor(R.color.white));
            viewHolder.hpValue.setBackgroundResource(R.drawable.my_miniature_text_background_damaged_very);
        } else if (currentValue/ maxValue <= 0.0) {
            // LESS than 0% of health left, paint it WHITE and place a THE best background.
            viewHolder.hpValue.setTextColor(this.fragment.getResources().getColor(R.color.white));
            viewHolder.hpValue.setBackgroundResource(R.drawable.my_miniature_text_background_damaged_death);
        } else {
            // otherwise, everything is fine and dandy, shows green and transparent background ;)
            viewHolder.hpValue.setTextColor(this.fragment.getResources().getColor(R.color.green));
            viewHolder.hpValue.setBackgroundResource(android.R.color.transparent);
        }

        // this is in fact the most complicated logic for such a simple thing
        int bg = R.drawable.my_miniature_text_background;
        // at some point we must certainly establish if the current idx is the one lastly affected by our current turn
        if (position == this.fragment.currentTurn) {
            // and now that we know (kinda), we also have to fight against android's optimizatons, we cant have
            // the same animation called twice, we can interrupt it, and it's lame to look at, so, finally,
            // compare against our own stored last animated position and see if we have been here before
            if (this.lastAnimatedPosition != this.fragment.currentTurn) {
                // if we havent, we resolve the direction
                Animation animationSlide = (this.lastAnimatedPosition < this.fragment.currentTurn) ?
                        AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_left) :
                        AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_right);
                // and store the currentPosition so we can tell wether we already knew about this one or not
                this.lastAnimatedPosition = this.fragment.currentTurn;
                // and start the friggin' animation alread'
                ret.startAnimation(animationSlide);
                // and finally, we show the latest as always with a nice yellow/orange background
                bg = R.drawable.my_miniature_text_background_evidence;
            } else {
                // and we just show it with a nice yellow/orange background though
            	bg = R.drawable.my_miniature_text_background_evidence;
            }
        }
        // also, if a monster is dead we should make it entirely red
        if (bp.isDead()) {
        	// Death keeps the highlight if it is set, swapping each frame background for its dead
        	// variant.
        	if (bg == R.drawable.my_miniature_text_background) bg = R.drawable.my_miniature_text_background_death;
        	if (bg == R.drawable.my_miniature_text_background_evidence) bg = R.drawable.my_miniature_text_background_evidence_death;
        }
        // views are reused, so the frame background must be set every time
        viewHolder.frame.setBackgroundResource(bg);

        // finally, we should load the monster's picture
        // if our key is in the preferences file we should add the image. if not, no image should be present
        if (this.fragment.prefs.contains(bp.getDisplayName())) {

            // get the file name and see if this is the view we already filled, if not, we fill it up,
            // means, undelaying view may be a simple text view or a totally different picture view
            // and we must change it's source with a surrogate
            String fileResource = this.fragment.prefs.getString(bp.getDisplayName(), "");
            // key is the display name, but we cannot fully trust it...
            if (viewHolder.pictureKey == null || !viewHolder.pictureKey.contentEquals(fileResource)) {
                // use a bitmap loader to load our picture resource
            	this.fragment.bitmapLoader.display(fileResource, viewHolder.picture,
                        this.fragment.getResources().getDimensionPixelSize(R.dimen.miniature_width),
                        getContext());
                viewHolder.pictureKey = fileResource;
            }
        } else {
            // With no stored picture the image is cleared and the key reset, so a reused view
            // shows no old picture and the next stored picture is loaded.
            viewHolder.picture.setImageBitmap(null);
            viewHolder.pictureKey = null;
        }

        return ret;
    }

}
