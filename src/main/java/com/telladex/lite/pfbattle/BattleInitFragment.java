/*
 * Shows a battle's participants as an initiative list with an animated round title, two popup
 * menus and drag targets. setBattle() passes the battle to assignBattle(), which only stores it
 * until onActivityCreated() has run and defers the refresh to onAttach() while the fragment is
 * detached. Once shown, the battle holds dataObserver and the list uses an InitAdapter over it.
 * The listener classes keep a reference to this fragment and read its package-visible battle,
 * list, selectedPosition, itemMenu and currentPosition. selectNext() and selectPrevious() move the
 * battle's turn and scroll to it with a ScrollRunnable posted on the list.
 */
package com.telladex.lite.pfbattle;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextSwitcher;

import com.telladex.lite.pfbattle.popup.QuickAction;
import com.telladex.lite.pfbattle.popup.QuickActionItemListener;
import com.telladex.lite.pfbattle.popup.QuickActionMenu;

public final class BattleInitFragment extends android.support.v4.app.ListFragment {

    /**
     * Animated title showing the round; set in onActivityCreated().
     */
    private TextSwitcher titleSwitcher;
    /**
     * Round currently displayed; 0 means none yet, so the first updateTitle() with a positive
     * round sets the text.
     */
    private int shownRound = 0;

    ListView list;
    InitAdapter adapter;
    Battle battle;

    /**
     * Registered on each battle that assignBattle() shows, so changes to the battle reach this
     * fragment.
     */
    private DataSetObserver dataObserver;

    android.support.v4.app.LoaderManager loaderManager;
    private DragListener titleDragListener;
    private DragListener commandDragListener;
    private BattleDragListener listDragListener;

    /**
     * Row last tapped, read by the quick-action listeners and by RemoveAnimationListener.
     */
    int selectedPosition;
    QuickActionMenu itemMenu;
    private QuickActionMenu secondaryMenu;

    private final AdapterView.OnItemClickListener itemClickListener = new InitItemClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new InitItemLongClickListener(this);
    private final QuickActionItemListener quickActionListener = new InitQuickActionListener(this);
    private final QuickActionItemListener secondaryActionListener = new BattleQuickActionListener(this);
    /**
     * True after the first onActivityCreated(); before then assignBattle() only stores the battle.
     */
    private boolean initialized = false;
    /**
     * Set when a battle arrives while the fragment is detached; onAttach() then forces a refresh.
     */
    private boolean pendingRefresh = false;

    /**
     * Row index of the current turn, used for scrolling.
     */
    int currentPosition = -1;

    public BattleInitFragment() {
        this.dataObserver = new AdapterObserver(this);
        this.setRetainInstance(false);
    }
    
    /**
     * Changes the title only when the round differs and isAdded() holds, so repeated updates don't
     * restart the switcher animation.
     */
    final void updateTitle() {
        int nextRound = battle.getRound();
        if ((shownRound != nextRound) && (isAdded())) {
            shownRound = nextRound;
            titleSwitcher.setText(this.getString(R.string.battle_init_list_title,
                    new Object[] {
                Integer.valueOf(shownRound)
            }));
        }
    }

    /**
     * Swaps in a battle and rebuilds the adapter. Before onActivityCreated() has run, it only stores the battle.
     * If isAdded() is false, the refresh is deferred via pendingRefresh until the next onAttach(Activity).
     */
    private void assignBattle(Battle nextBattle, boolean force) {
        // The same battle is ignored unless force is set, which onActivityCreated() and onAttach()
        // use to rebuild anyway.
        if ((nextBattle != battle) || force) {
            battle = nextBattle;
            if ((initialized)
                    && (nextBattle != null)) {
                if (!isAdded()) {
                    pendingRefresh = true;
                } else {
                    battle.registerObserver(dataObserver);
                    if (adapter != null) {
                        adapter.clear();
                    }
                    adapter = new InitAdapter(this, getActivity(), R.layout.list_item_child_2_horizontal, R.id.left_text, battle);
                    list.setAdapter(adapter);
                    updateTitle();
                    currentPosition = battle.getTurn();
                    list.scheduleLayoutAnimation();
                    // An empty battle opens the add-monsters screen, except while the activity's
                    // mainState is 100.
                    boolean choosingMonsters = ((BattleMainActivity) getActivity()).mainState == 100;
                    if ((adapter.isEmpty())
                            && (!choosingMonsters)) {
                        ((BattleMainActivity) getActivity()).showAddMonsters();
                    }
                }
            }
        }
    }

    /**
     * Ignores -1 and a list not yet created. Posting runs the scroll on a later pass of the UI
     * thread, after current changes.
     */
    final void scrollTo(int position) {
        if ((position != -1) && (list != null)) {
            list.post(new ScrollRunnable(this, position));
        }
    }

    /**
     * Moves the battle to its next turn and scrolls the list to that row.
     */
    public final void selectNext() {
        currentPosition = battle.nextTurn();
        scrollTo(currentPosition);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.battle_init_fragment, container, false);
        result.findViewById(R.id.progressContainer).setId(16711682);
        result.findViewById(R.id.internalEmpty).setId(16711681);
        result.findViewById(R.id.listContainer).setId(16711683);
        return result;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Completes a refresh that assignBattle() deferred while the fragment was detached.
        if (pendingRefresh) {
            assignBattle(battle, true);
            pendingRefresh = false;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_init, menu);
        // The random-add entry is hidden; its handler in onOptionsItemSelected() starts loader 0.
        menu.findItem(R.id.menu_init_add_random).setVisible(false);
    }

    public final void showSecondaryMenu(View anchor) {
        secondaryMenu.show(anchor);
    }

    public final void setBattle(Battle value) {
        assignBattle(value, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        default:
            result = super.onOptionsItemSelected(item);
            break;
        case R.id.menu_init_add_random:
                    // initLoader() reuses loader 0 if it already exists rather than restarting it.
                    loaderManager.initLoader(0, null, new BattleInitLoaderCallbacks(this));
            result = true;
        }
        return result;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    public final void selectPrevious() {
        currentPosition = battle.previousTurn();
        scrollTo(currentPosition);
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setHasOptionsMenu(true);
        list = getListView();
        titleSwitcher = ((TextSwitcher) getView().findViewById(R.id.battle_init_title_switcher));
        // Per-row menu, whose add order Set, Roll, Show, Edit, Remove matches cases 0 to 4 in
        // InitQuickActionListener.
        itemMenu = new QuickActionMenu(getActivity(), 0);
        QuickAction mRemove = new QuickAction(getResources().getDrawable(R.drawable.ic_delete));
        mRemove.title = getString(R.string.battle_init_quick_remove);
        QuickAction mRoll = new QuickAction(getResources().getDrawable(R.drawable.dice_d10));
        mRoll.title = getString(R.string.battle_init_quick_roll);
        QuickAction mShow = new QuickAction(getResources().getDrawable(R.drawable.ic_menu_view));
        mShow.title = getString(R.string.battle_init_quick_show);
        QuickAction mEdit = new QuickAction(getResources().getDrawable(R.drawable.ic_menu_edit));
        mEdit.title = getString(R.string.battle_init_quick_edit);
        QuickAction mSet = new QuickAction(getResources().getDrawable(R.drawable.btn_radio_on_holo_light));
        mSet.title = getString(R.string.battle_init_quick_set);
        itemMenu.addAction(mSet);
        itemMenu.addAction(mRoll);
        itemMenu.addAction(mShow);
        itemMenu.addAction(mEdit);
        itemMenu.addAction(mRemove);
        itemMenu.setOnActionSelectedListener(quickActionListener);
        list.setOnItemClickListener(itemClickListener);
        list.setOnItemLongClickListener(itemLongClickListener);
        // Battle-wide menu, whose add order Roll All, Clear, Info matches cases 0 to 2 in
        // BattleQuickActionListener.
        secondaryMenu = new QuickActionMenu(getActivity(), 0);
        QuickAction mClear = new QuickAction(getResources().getDrawable(R.drawable.ic_delete));
        mClear.title = getString(R.string.battle_init_quick_clear);
        QuickAction mRollAll = new QuickAction(getResources().getDrawable(R.drawable.dice_d10));
        mRollAll.title = getString(R.string.battle_init_quick_roll);
        QuickAction mInfo = new QuickAction(getResources().getDrawable(R.drawable.ic_dialog_info));
        mInfo.title = getString(R.string.battle_init_quick_info);
        secondaryMenu.addAction(mRollAll);
        secondaryMenu.addAction(mClear);
        secondaryMenu.addAction(mInfo);
        secondaryMenu.setOnActionSelectedListener(secondaryActionListener);
        // Rows fade in over 50 ms while sliding down from one own height above over 100 ms, and
        // each next row starts after half the animation's duration.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(50L);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(100L);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5F);
        list.setLayoutAnimation(controller);
        list.setLayoutAnimationListener(new LayoutAnimationListener(this));
        // The first time, the loader manager is taken and any battle set earlier is shown. Later
        // calls put the existing adapter on the new list view.
        if (!initialized) {
            initialized = true;
            loaderManager = getLoaderManager();
            assignBattle(battle, true);
        } else {
            list.setAdapter(adapter);
        }
        setListShown(true);
        // A frame_left view means both panes are on screen, so the goMiniatures button is hidden.
        boolean twoPane = getActivity().findViewById(R.id.frame_left) != null;
        if (twoPane) {
            getActivity().findViewById(R.id.goMiniatures).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.goMiniatures).setVisibility(View.VISIBLE);
        }
        // Drop targets are set only from Honeycomb on, matching the long-press drag in
        // InitItemLongClickListener.
        if (BattleTools.isHoneycombOrLater()) {
            titleDragListener = new DragListener(this, false);
            commandDragListener = new DragListener(this, true);
            listDragListener = new BattleDragListener(this);
            titleSwitcher.setOnDragListener(titleDragListener);
            getActivity().findViewById(R.id.battle_init_command_layout).setOnDragListener(commandDragListener);
            list.setOnDragListener(listDragListener);
        }
    }

    /**
     * Maps an adapter position to its visible child, or null when off screen: with first visible
     * row 5, position 7 is child 2.
     */
    public final View getViewForPosition(int position) {
        int offset = position - list.getFirstVisiblePosition();
        View match = null;
        if ((offset >= 0) && (offset < list.getChildCount())) {
            match = list.getChildAt(offset);
        }
        return match;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the title in case the round changed while the fragment was paused.
        updateTitle();
    }
}
