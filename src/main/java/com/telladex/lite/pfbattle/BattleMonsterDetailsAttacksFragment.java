/*
 * Shows one battle participant's melee or ranged attacks as an expandable list, with one group per
 * attack name and one row per single attack, and rolls them on demand. bindMonster clears the
 * state and calls buildAttackData, which fills two parallel structures: groupNames and groupShots
 * hold the Attack objects per group, while groups and shots hold the string maps the adapter
 * displays. rollAttack writes dice results into those maps and inserts extra critical rows. The
 * click listeners and the adapter share these lists through package access. Building waits until
 * onActivityCreated has found the views, because bindMonster may be called before that and then
 * only stores the monster and mode.
 */
package com.telladex.lite.pfbattle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telladex.bestiary.Attack;
import com.telladex.bestiary.Monster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BattleMonsterDetailsAttacksFragment extends Fragment {
	private int attackMode = -1; // -1: undefined, 0: Melee, 1: Ranged
	private BattleParticipant monster;
	/**
	 * True from onActivityCreated until onDestroyView. bindMonster builds the lists only while
	 * this is true.
	 */
	private boolean viewCreated = false;
	private TextView nameText;
	private ExpandableListView listView;
	private TextSwitcher totalDamageSwitcher;
	/**
	 * Holds one map per group, with the keys ATK_NAME and ATK_EVIDENCE, in the same order as
	 * groupNames.
	 */
	List groups = new ArrayList();
	/**
	 * Holds one list of row maps per group. After a roll, a group's list can hold extra critical
	 * rows that have no entry in groupShots.
	 */
	List shots = new ArrayList();
	AttackListAdapter adapter;
	private ArrayList groupNames = new ArrayList();
	private ArrayList groupShots = new ArrayList();
	/**
	 * Stays -1 until a group is first selected. clearEvidence and bindMonster leave it unchanged.
	 */
	int selectedGroup = -1;
	View.OnClickListener rollClickListener;

	public BattleMonsterDetailsAttacksFragment() {
		// The instance is not kept when the activity is re-created, so its lists are rebuilt along
		// with it.
		setRetainInstance(false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here, once the fragment's view exists, and are then used by
		// bindMonster and rollAttack.
		this.listView = (ExpandableListView) this.getView().findViewById(android.R.id.list);
		this.totalDamageSwitcher = (TextSwitcher) this.getView().findViewById(R.id.textTotalDamage);

		this.listView.setOnChildClickListener(new AttackChildClickListener(this));

		this.nameText = (TextView) this.getView().findViewById(R.id.detailsName);

		// On the first pass, the stored monster and mode are bound now that the views exist.
		// Otherwise the existing adapter is reattached to the freshly found list view.
		if (!this.viewCreated) {
			this.viewCreated = true;
			this.bindMonster(this.monster, this.attackMode, true);
		} else {
			this.listView.setAdapter(this.adapter);
		}

		BattleTools.trackScreen("/Details/Attacks");
	}

	/**
	 * Adds SHOT_DICE_DMG and SHOT_DICE_PLUS over the highlighted rows of the selected group, as
	 * their damage totals show. Example: highlighted rows "5" and "9 (7 + 2)" give a total of 14.
	 * It does nothing until a group has been selected.
	 */
	final void updateTotalDamage() {
		if (this.selectedGroup >= 0) {
			int totalDmg = 0;

			Iterator attackShots = ((List) this.shots.get(this.selectedGroup)).iterator();
			while (attackShots.hasNext()) {
				Map shot = (Map) attackShots.next();
				if (((String) shot.get("SHOT_EVIDENCE")).contentEquals("TRUE")) {
					// Integer.valueOf throws NumberFormatException on a non-numeric value.
					// buildAttackData starts SHOT_DICE_DMG at "0", and rollAttack sets it to a
					// number.
					totalDmg += Integer.valueOf((String) shot.get("SHOT_DICE_DMG")).intValue();
					String plus = (String) shot.get("SHOT_DICE_PLUS");
					if (plus != null && plus.length() > 0) {
						totalDmg += Integer.valueOf(plus).intValue();
					}
				}
			}

			this.totalDamageSwitcher.setText(this.getString(R.string.attack_total_damage, "" + totalDmg));
		}
	}

	private void buildAttackData() {
		int nbTimes;
		ArrayList attacks;

		Monster attMonster = this.monster.getSheet();

		// Mode 1 reads rangedAttacks. Any other mode, including -1, reads meleeAttacks.
		HashMap source = attMonster.meleeAttacks;
		if (this.attackMode == 1) {
			source = attMonster.rangedAttacks;
		}

		Iterator attackIt = source.keySet().iterator();
		while (attackIt.hasNext()) {
			// Groups follow the HashMap's key iteration order, which is not sorted.
			String key = (String) attackIt.next();
			// Initialisation
			groupNames.add(key);
			attacks = (ArrayList) source.get(key);
			ArrayList groupAttacks = new ArrayList();
			groupShots.add(groupAttacks);

			Iterator attackListIt = attacks.iterator();
			while (attackListIt.hasNext()) {
				Attack originalAttack = (Attack) attackListIt.next();
				// Each Attack is expanded into number times attacks.length single entries, each
				// with number 1 and one bonus. Example: number 2 with attacks {+10, +5} yields
				// four entries in the order +10, +5, +10, +5.
				for (nbTimes = originalAttack.number; nbTimes > 0; nbTimes--) {
					for (int k = 0; k < originalAttack.attacks.length; k++) {
						Attack myNewAttack = new Attack(originalAttack);
						myNewAttack.number = 1;
						myNewAttack.attacks = new Integer[] { originalAttack.attacks[k] };
						groupAttacks.add(myNewAttack);
					}
				}
			}
		}

		// Build List
		Iterator attackListIt = this.groupNames.iterator();
		// The second pass turns each group's Attack list into display maps in the same order. Row
		// i of shots therefore matches entry i of groupShots until rollAttack inserts criticals.
		while (attackListIt.hasNext()) {
			String key = (String) attackListIt.next();
			Map group = new HashMap();
			group.put("ATK_NAME", key);
			group.put("ATK_EVIDENCE", "FALSE");
			this.groups.add(group);

			// The names come from map keys, so they are unique, and indexOf returns this group's
			// own position.
			ArrayList attackShotList = (ArrayList) this.groupShots.get(this.groupNames.indexOf(key));

			List shotItemList = new ArrayList();

			Iterator shotIterator = attackShotList.iterator();
			while (shotIterator.hasNext()) {
				Attack shot = (Attack) shotIterator.next();
				Map shotItem = new HashMap();
				// For a touch attack, the label is replaced below by the name plus " TOUCH", which
				// drops the bonus.
				shotItem.put("SHOT_NAME", String.format("%1$s (%2$s)", shot.name, BattleTools.formatSigned(shot.attacks[0].intValue())));
				shotItem.put("SHOT_DICE_ATK", "0");
				shotItem.put("SHOT_DMG", shot.damage);
				shotItem.put("SHOT_DICE_DMG", "0");
				shotItem.put("SHOT_CRITICAL", "FALSE");
				shotItem.put("SHOT_EVIDENCE", "FALSE");
				if (shot.touch) {
					shotItem.put("SHOT_NAME", shot.name + " TOUCH");
				}
				if (shot.plus) {
					// With plus damage, the damage column shows both expressions. Example: damage
					// 1d6 and damagePlus 1d4 give "1d6 plus 1d4".
					shotItem.put("SHOT_DMG", shot.damage + " plus " + shot.damagePlus);
				}
				shotItemList.add(shotItem);
			}

			this.shots.add(shotItemList);
		}
	}

	/**
	 * Resets every row's SHOT_EVIDENCE and every group's ATK_EVIDENCE to FALSE. selectedGroup is
	 * left as it was.
	 */
	final void clearEvidence() {
		Iterator shotIt1 = this.shots.iterator();
		while (shotIt1.hasNext()) {
			Iterator shotIt2 = ((List) shotIt1.next()).iterator();
			while (shotIt2.hasNext()) {
				((Map) shotIt2.next()).put("SHOT_EVIDENCE", "FALSE");
			}
		}

		Iterator grpIt = this.groups.iterator();
		while (grpIt.hasNext()) {
			((Map) grpIt.next()).put("ATK_EVIDENCE", "FALSE");
		}
	}

	/**
	 * Does not clear other groups. Callers run clearEvidence first when the selection moves.
	 */
	final void selectAttack(int groupPosition) {
		this.selectedGroup = groupPosition;
		((Map) this.groups.get(this.selectedGroup)).put("ATK_EVIDENCE", "TRUE");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.battle_monster_details_attacks_fragment, container, false);

		this.rollClickListener = new AttackRollClickListener(this);

		return view;
	}

	/**
	 * The view's tag holds the group index set by the adapter. Critical rows left from the
	 * previous roll are removed first, so that shotList index i again lines up with Attack i in
	 * groupAttacks.
	 */
	public final void rollAttack(View view) {
		ArrayList criticals = new ArrayList();

		int groupPosition = ((Integer) view.getTag()).intValue();
		Log.d("[PF BATTLE] BattleMonsterDetailsAttacksFragment ", "ATTACK " + groupPosition);

		List shotList = (List) this.shots.get(groupPosition);
		ArrayList groupAttacks = (ArrayList) this.groupShots.get(groupPosition);

		this.clearEvidence();

		Iterator shotListIt = shotList.iterator();
		// Rows are removed through the iterator so that the removal does not break the iteration.
		while (shotListIt.hasNext()) {
			Map shot = (Map) shotListIt.next();
			if (((String) shot.get("SHOT_CRITICAL")).contentEquals("TRUE")) {
				shotListIt.remove();
			}
		}
		this.selectAttack(groupPosition);

		// The loop runs over groupAttacks, so it needs shotList to be exactly as long as
		// groupAttacks once the criticals are removed.
		for (int i = 0; i < groupAttacks.size(); i++) {
			Attack attack = (Attack) groupAttacks.get(i);
			Map shot = (Map) shotList.get(i);

			// Index 1 of the attack result is shown in parentheses and compared with criticRange.
			// Index 0 of each damage result is used as the damage amount.
			int[] attRes = BattleTools.rollDice("1d20" + BattleTools.formatSigned(attack.attacks[0].intValue()));
			int[] dmgRes = BattleTools.rollDice(attack.damage);
			int[] plusRes = BattleTools.rollDice(attack.damagePlus);

			shot.put("SHOT_DICE_ATK", "" + attRes[1]);
			shot.put("SHOT_DICE_DMG", "" + dmgRes[0]);
			// The value is empty when there is no plus damage, and updateTotalDamage skips empty
			// values.
			shot.put("SHOT_DICE_PLUS", attack.plus ? "" + plusRes[0] : "");

			// 1st slot
			shot.put("SHOT_ATK", String.format("%1$s (%2$s)", new Object[] { Integer.valueOf(attRes[0]), Integer.valueOf(attRes[1]) }));

			// 2nd slot
			if (attack.plus) {
				shot.put("SHOT_DMG_TOT", String.format("%1$s (%2$s + %3$s)", new Object[] { Integer.valueOf(dmgRes[0] + plusRes[0]), Integer.valueOf(dmgRes[0]), Integer.valueOf(plusRes[0]) }));
			} else {
				shot.put("SHOT_DMG_TOT", "" + dmgRes[0]);
			}

			shot.put("SHOT_EVIDENCE", "TRUE");

			// Critique
			if (attRes[1] >= attack.criticRange.intValue()) {
				// A row is queued when attRes[1] is at or above criticRange. Example: with
				// criticRange 19, results 19 and 20 queue the row and 18 does not.
				criticals.add(Integer.valueOf(i));
			}
		}

		for (int i = 0; i < criticals.size(); i++) {
			int criticalIndex = ((Integer) criticals.get(i)).intValue();

			Map critMap = new HashMap();
			Attack attack = (Attack) groupAttacks.get(criticalIndex);

			// Perform 1d20
			int[] attRes = BattleTools.rollDice("1d20" + BattleTools.formatSigned(attack.attacks[0].intValue()));

			// dmgRes[0] starts at 0 and sums criticMultiplier minus 1 damage rolls stored in the
			// slots from 1 onward. Example: a multiplier of 3 adds two rolls, such as 5 and 6, for
			// a total of 11.
			int[] dmgRes = new int[attack.criticMultiplier.intValue()];
			for (int cm = 1; cm < attack.criticMultiplier.intValue(); cm++) {
				dmgRes[cm] = BattleTools.rollDice(attack.damage)[0];
				dmgRes[0] += dmgRes[cm];
			}
			critMap.put("SHOT_NAME", String.format("%1$s (%2$s)", new Object[] { "CRITICAL", BattleTools.formatSigned(attack.attacks[0].intValue()) }));
			critMap.put("SHOT_DMG", attack.damage);

			critMap.put("SHOT_DICE_ATK", "" + attRes[1]);
			critMap.put("SHOT_DICE_DMG", "" + dmgRes[0]);
			critMap.put("SHOT_DICE_PLUS", "");

			// 1st slot
			critMap.put("SHOT_ATK", String.format("%1$s (%2$s)", new Object[] { Integer.valueOf(attRes[0]), Integer.valueOf(attRes[1]) }));

			// 2nd slot
			String crits = dmgRes[0] + " (";
			// Lists the separate rolls after the total. Example: rolls 5 and 6 give "11 (5 + 6)".
			for (int cm = 1; cm < attack.criticMultiplier.intValue(); cm++) {
				crits += dmgRes[cm];
				if (cm < attack.criticMultiplier.intValue() - 1) {
					crits += " + ";
				}
			}
			critMap.put("SHOT_DMG_TOT", crits + ")");

			critMap.put("SHOT_EVIDENCE", "TRUE");
			critMap.put("SHOT_CRITICAL", "TRUE");

			if (attack.touch) {
				critMap.put("SHOT_NAME", attack.name + " TOUCH");
			}
			// Each earlier insertion shifts the later rows down by one, so index criticalIndex + i
			// + 1 lands directly below the source row. Example: criticals at rows 0 and 2 are
			// inserted at 1 and then at 4.
			shotList.add(criticalIndex + i + 1, critMap);
		}
		// The rolled group is expanded so its results are visible.
		this.listView.expandGroup(groupPosition);

		this.updateTotalDamage();
		this.adapter.notifyDataSetChanged();
	}

	void bindMonster(BattleParticipant monster, int mode, boolean refresh) {
		// The lists are rebuilt when the monster or the mode changes, or when refresh is true.
		if ((this.monster != monster) || (mode != this.attackMode) || refresh) {
			this.monster = monster;
			this.attackMode = mode;

			// Before the view exists, only the monster and mode are stored. onActivityCreated
			// binds them later.
			if (this.viewCreated && monster != null) {
				if (this.groups != null) {
					this.groups.clear();
					this.shots.clear();
					this.groupNames.clear();
					this.groupShots.clear();
				}

				// Only mode 0 gets the melee title. Every other mode gets the ranged title.
				if (mode == 0) {
					this.nameText.setText(monster.getTitle() + " - " + this.getString(R.string.monster_attacks_melee));
				} else {
					this.nameText.setText(monster.getTitle() + " - " + this.getString(R.string.monster_attacks_ranged));
				}
				this.buildAttackData();

				// A new adapter is built over the refilled lists and set on the list view.
				this.adapter = new AttackListAdapter(this, this.getActivity());
				this.listView.setAdapter(this.adapter);
			}
		}

	}

	@Override
	public final void onDestroyView() {
		// Cleared so that the next onActivityCreated rebuilds everything through bindMonster
		// instead of only reattaching the old adapter.
		this.viewCreated = false;
		super.onDestroyView();
	}
}
