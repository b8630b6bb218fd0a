/*
 * Fills a list with one section of a monster's sheet, one expandable row per feat, sense, aura,
 * ability, spell or skill, each with a title and an HTML description. showSection remembers the
 * participant and section number. Once the view exists, it clears the shared rows list and refills
 * it with descriptions from the PFBattleProvider other-info table, the sheet's special abilities
 * or HTML asset pages, then installs a new DetailsListAdapter. onActivityCreated sets
 * contentLoaded and replays the remembered section, while onDestroyView clears the flag so the
 * next view rebuilds the rows. The adapter, listeners and web client read rows, adapter, listView
 * and currentSection directly.
 */
package com.telladex.lite.pfbattle;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.telladex.bestiary.Monster;
import com.telladex.lite.pfbattle.database.PFBattleProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MonsterDetailsListFragment extends android.support.v4.app.ListFragment {	
	ListView listView;
	DetailsListAdapter adapter;
	/**
	 * Shared by every row WebView so links inside descriptions do not navigate.
	 */
	WebViewClient webViewClient = new NotImplementedListWebViewClient(this);
	View.OnClickListener skillRollListener = new SkillRollClickListener(this);
	
	private BattleParticipant monster;
	/**
	 * Values 0 to 10 choose what showSection builds; -1 matches no case, so the list stays empty
	 * until a section is shown.
	 */
	int currentSection = -1;
	/**
	 * Each row is {title HTML, detail HTML, "true"/"false" expansion flag}, and skill rows add the
	 * bonus at index 3; the adapter wraps this same list.
	 */
	ArrayList<String[]> rows = new ArrayList<String[]>();
	/**
	 * True once onActivityCreated has run for the current view; showSection only builds rows while
	 * it is set.
	 */
	private boolean contentLoaded = false;
	private TextView titleView;
	
	public MonsterDetailsListFragment(){
		super();
		// Not retained, and nothing here saves the participant or section, so a recreated fragment
		// starts with neither.
		super.setRetainInstance(false);
	}
	
	/**
	 * Turns the skill name into an asset file name by trimming, removing spaces and lowering the
	 * first letter, e.g. " Sense Motive " becomes skills/senseMotive.html under the prd folder.
	 * Returns the not_found string when the asset cannot be opened; a name that is empty after
	 * removing spaces makes substring throw.
	 */
	private String loadSkillText(String skillName){				
		String content = getString(R.string.not_found);
		
		skillName = skillName.trim().replaceAll(" ", "");
		skillName = skillName.substring(0,1).toLowerCase() + skillName.substring(1);
		String fileToLoad = "paizo.com/pathfinderRPG/prd/skills/" + skillName + ".html";
				
		try {
			InputStream is;
			InputStreamReader isr;
            is  = getActivity().getAssets().open(fileToLoad);
            isr = new InputStreamReader(is);                        
            Reader reader = new BufferedReader(isr);
            int ch;
            StringBuffer buffer = new StringBuffer();
            // Reads one char at a time with the platform default charset until read returns -1.
            while ((ch = reader.read()) > -1) {
                buffer.append((char)ch);
            }
            reader.close();
            isr.close();
            is.close();                                    
            content = buffer.toString();                                    
        } catch (IOException e) {
        	Log.d("[PF BATTLE] BattleMonsterDetailsSimpleListFragment ", "<!> Skill NOT FOUND: "+fileToLoad);
        }
		
        return content;
	}
	
	@SuppressWarnings("unchecked")
	private void addSkillRows(ArrayList<HashMap<String,String>> skills, ArrayList<String> modifierKeys) {				
		for (HashMap<String, String> s : skills) {
			String[] row = {"","", "false", ""};
			String text = s.get("SKILL_NAME");
					
			String skillOption = s.get("SKILL_NAME_SPECIFIC"); 
    		
    		String bonus = s.get("SKILL_BONUS");
    		String skillModifier = s.get("SKILL_MODIFIERS");
    		
    		// The description is looked up by the base skill name only, before the specific part
    		// joins the title; tabs and <br> tags are stripped.
    		String content = loadSkillText(text).replaceAll("\t", "");
    		content = content.replaceAll("<br>", "");
    		    		
    		if(skillOption!=null){
    			text += " "+ skillOption;
        	}
    		
    		text += " " + bonus;
    		
    		if(skillModifier!=null){
    			text += " " + skillModifier;
    		}
    		
    		row[0] = text;
    		row[1] = content;
    		// Index 3 holds the bare bonus for SkillRollClickListener.
    		row[3] = bonus;
    		
    		rows.add(row);
    	}
							    	
		for (String s : modifierKeys) {
			String[] row = {"","", "false"};
			row[0] = s;
			// The " - " placeholder marks these rows as not rollable; SkillRollClickListener
			// checks it before reading index 3, which these rows lack.
			row[1] = " - ";
			rows.add(row);
		}
	}
	
	/**
	 * Uses each map key as title and its value as detail; row order follows HashMap iteration, not
	 * insertion.
	 */
	private void addNamedRows(HashMap<String, String> source){
		Iterator<String> keysIterator = source.keySet().iterator();
		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			String[] row = {"","","false"};
			row[0] = key;
			row[1] = source.get(key);
			rows.add(row);
		}
		
	}
	
	/**
	 * Resolves an asset path under the prd folder. Values starting with "../" are taken relative
	 * to prd with every "../" removed and any #anchor dropped, e.g. "../spells/fireball.html#x"
	 * loads prd/spells/fireball.html; other values are taken relative to prd/monsters/. A null
	 * file yields the literal "NOT FOUND", and an I/O failure the not_found string.
	 */
	private String loadDetailHtml(String file){
		if(file==null){
			return "NOT FOUND";
		}
		
		String content = getString(R.string.not_found);
		String requestedFile = file;
		
		String prefix = "paizo.com/pathfinderRPG/prd/";
		if(file.startsWith("../")){
			file = file.replace("../", "");
			// anchors are dropped, only the page itself is loaded
			if(file.contains("#")){
				file = file.split("#")[0];
			}
		}
		else{
			prefix += "monsters/";
		}
		
		try {
			InputStream is;
			InputStreamReader isr;
            is  = getActivity().getAssets().open(prefix+file);
            isr = new InputStreamReader(is);                        
            Reader reader = new BufferedReader(isr);
            int ch;
            StringBuffer buffer = new StringBuffer();
            while ((ch = reader.read()) > -1) {
                buffer.append((char)ch);
            }
            reader.close();
            isr.close();
            is.close();                                    
            content = buffer.toString();                                    
        } catch (IOException e) {
        	Log.d("[PF BATTLE] BattleMonsterDetailsSimpleListFragment ", "<!> SPELL NOT FOUND: "+prefix+requestedFile);
        }
				
		return content;
	}
	
	@SuppressWarnings("unchecked")
	private void addSpellRows(ArrayList<HashMap<String, String>> spells){
		
		for (HashMap<String, String> source : spells) {
			String[] row = {"","","false"};
			
			String detail = String.format(" <font color='blue'><b>%1$s</b></font> - %2$s", source.get("SPELL_FREQUENCY"), source.get("SPELL_NAME"));
			
			if(source.get("SPELL_PARAMETERS")!=null){
				detail = String.format("%1$s (%2$s)", detail, source.get("SPELL_PARAMETERS"));
			}
			
			row[0] = detail;
			row[1] = loadDetailHtml(source.get("SPELL_ID"));			
			rows.add(row);
		}
		
	}
	
	/**
	 * lookupKeysList[0] names the column used as the row title; the columns are tried in order as
	 * description sources until one yields a result.
	 */
	private void addLookupRows(String[] lookupKeysList, ArrayList<HashMap<String, String>> rowsData){
		
		Cursor[] cursors = new Cursor[lookupKeysList.length];
		
		for (HashMap<String, String> source : rowsData) {
			String[] row = {"","","false"};
			String[] keys = new String[lookupKeysList.length];
			
			String detail = source.get(lookupKeysList[0]);
			String content = getString(R.string.not_found);			
			boolean completedScan = false;			
						
			// A provider hit ends the scan even when no multi-row match is found, leaving
			// not_found; a special-ability miss lets the next column be tried.
			for(int k=0;k<lookupKeysList.length && !completedScan;k++){
				keys[k] = source.get(lookupKeysList[k]);
				
				if(keys[k]==null){
					keys[k] = "";
				}
				
				if(keys[k].startsWith("../spells/")||keys[k].startsWith("../advanced/spells/")){
					content = loadDetailHtml(keys[k]);
					completedScan = true;
				}
				else {
					
					// Normalises the term, e.g. "darkvision 60 ft." loses its digits and "ft." and
					// becomes "darkvision" after lowercasing and trimming.
					keys[k] = keys[k].replaceAll("\\-", " ").replaceAll("_", "").replaceAll("[0-9]", "").replaceAll("ft\\.", "");
					
					keys[k] = keys[k].toLowerCase().trim();
					
					cursors[k] = getActivity().managedQuery(PFBattleProvider.otherInfoUri, null, null, new String[] {keys[k]}, null);
					// With no provider row, the sheet's special abilities are searched: a key
					// whose normalised form contains the term supplies the text, the last such key
					// in iteration order winning; an empty term is contained in every key.
					if(cursors[k]==null || !cursors[k].moveToFirst()){
						HashMap<String, String> specialAbilities = monster.getSheet().specialAbilities;
						Iterator<String> keysIterator = specialAbilities.keySet().iterator();
						while (keysIterator.hasNext()) {
							String key = keysIterator.next();
							
							String cleanKey = key.replaceAll("\\-", " ").replaceAll("_", "").replaceAll("[0-9]", "").replaceAll("ft\\.", "");		
							cleanKey = cleanKey.toLowerCase().trim();
							
							if(cleanKey.contains(keys[k])){
								content = specialAbilities.get(key);
								completedScan = true;
							}
						}
					}
					else {
						completedScan = true;
						// With several rows, only the one whose first column, normalised the same
						// way but not trimmed, equals the term is used.
						if(cursors[k].getCount()>1){
							for (int i=0;i<cursors[k].getCount();i++) {
								cursors[k].moveToPosition(i);
								String description = cursors[k].getString(0);
								description = description.replaceAll("\\-", " ").replaceAll("_", "").replaceAll("[0-9]", "").replaceAll("ft\\.", "").toLowerCase();
								if(keys[k].contentEquals(description)){
									content = cursors[k].getString(cursors[k].getColumnIndex("OTHER_INFO_DESCRIPTION"));
								}
							}
						}
						else{
							content = cursors[k].getString(cursors[k].getColumnIndex("OTHER_INFO_DESCRIPTION"));
						}
					}
				}
			}
			
			// Title suffixes depend on the section: auras always append their parameters, while
			// special attacks and qualities add a parenthesised value only when it is longer than
			// one character.
			if(lookupKeysList[0].contentEquals("AURA_NAME")){
				detail = detail+" "+source.get("AURA_PARAMETERS") ;
			}
			
			if(lookupKeysList[0].contentEquals("SPECIAL_ATTACK_NAME")){
				String val = source.get("SPECIAL_ATTACK_PARAMETERS");
				if(val!=null && val.length()>1){
					detail = String.format("%1$s (%2$s)", detail, val);
				}								
			}
			
			if(lookupKeysList[0].contentEquals("SQ_NAME")){
				String val = source.get("SQ_ATTRIBUTE");
				if(val!=null && val.length()>1){
					detail = String.format("%1$s (%2$s)", detail, val);
				}				
			}
			
			row[0] = detail;			
			row[1] = content;
			rows.add(row);	
		}
	}

	@SuppressWarnings("unchecked")
	private void addDescribedRows(HashMap<String, String> source) {
		Iterator<String> keysIterator = source.keySet().iterator();
		while (keysIterator.hasNext()) {
			String detail = keysIterator.next();
			String queryTerm = detail;
			String rowValue = source.get(detail);
			
			String content = getString(R.string.not_found);
			
			if(rowValue!=null && rowValue.length()>2 && rowValue.contains("#")){
				queryTerm = rowValue.split("#")[1];
			}
						
			// Unlike the other lookups, this also strips '+', parentheses and " hp".
			queryTerm = queryTerm.replaceAll("[\\-\\+]", " ").replaceAll("_", "").replaceAll("[0-9\\(\\)]", "").replaceAll("ft\\.", "").replaceAll(" hp", "");
			
			queryTerm = queryTerm.toLowerCase().trim();			
			
			Cursor cursor = getActivity().managedQuery(PFBattleProvider.otherInfoUri, null, null, new String[] {queryTerm}, null);
			if(cursor==null || !cursor.moveToFirst()){
				HashMap<String, String> specialAbilities = monster.getSheet().specialAbilities;
				Iterator<String> keysIterator1 = specialAbilities.keySet().iterator();
				while (keysIterator1.hasNext()) {
					String key = keysIterator1.next();
					
					String cleanKey = key.replaceAll("\\-", " ").replaceAll("_", "").replaceAll("[0-9]", "").replaceAll("ft\\.", "");
					cleanKey = cleanKey.toLowerCase().trim();
					
					if(cleanKey.contains(queryTerm)){
						content = specialAbilities.get(key);
					}
				}
			}
			else {
				if(cursor.getCount()>1){
					for (int i=0;i<cursor.getCount();i++) {
						cursor.moveToPosition(i);
						String description = cursor.getString(0);
						description = description.replaceAll("\\-", " ").replaceAll("_", "").replaceAll("[0-9]", "").replaceAll("ft\\.", "").toLowerCase();
						
						if(queryTerm.contentEquals(description)){
							content = cursor.getString(cursor.getColumnIndex("OTHER_INFO_DESCRIPTION"));
						}
					}
				}
				else{
					content = cursor.getString(cursor.getColumnIndex("OTHER_INFO_DESCRIPTION"));
				}
			}
			
			// A spell path in the value replaces whatever the provider lookup found; the query
			// still runs first.
			if(rowValue!=null && (rowValue.startsWith("../spells/")||rowValue.startsWith("../advanced/spells/"))){
				content = loadDetailHtml(rowValue);
			}
			String[] row = {"","","false"};
			row[0] = detail;
			row[1] = content;
			rows.add(row);	
		}
	}
    
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View root = inflater.inflate(R.layout.battle_monster_details_simple_list_fragment, container, false);
    	
		View tv = root.findViewById( R.id.progressContainer );
        // Each container from the inflated layout gets a fixed id in place of its resource id; the
        // layout must contain all three or setId throws.
        tv.setId( 0x00FF0002 );
         
        tv = root.findViewById( R.id.internalEmpty );
        tv.setId( 0x00FF0001 );
        
        tv = root.findViewById( R.id.listContainer );
        tv.setId( 0x00FF0003 );
			
        return root;
	}
	
	/**
	 * Records the screen on every call, even when nothing is rebuilt. Rows are rebuilt only when
	 * the participant object (compared by identity) or the section changes, or force is set.
	 * Before the view exists, or with a null participant, the values are only stored and the
	 * current rows stay.
	 */
	void showSection(BattleParticipant participant, int section, boolean force){
		BattleTools.trackScreen("/Details/List/"+section);
		
		if(monster!=participant || section!=this.currentSection || force){
			this.monster = participant;			
			this.currentSection  = section;
						
			// rows are only built once the view exists; until then the section is just remembered
			if(contentLoaded && participant!=null){
				if(adapter!=null){
					// The adapter wraps rows, so both clears act on the same list.
					adapter.clear();
				}
				if(rows!=null){
					rows.clear();
				}
				
				Monster m = participant.getSheet();
				String title;
				
				switch (currentSection) {
					case 0:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_feats));
						
						ArrayList<String> feats = monster.getSheet().feats;
						for (String string : feats) {
							// Strips "[BONUS]" and keeps the text before the first '(' as the
							// query term, e.g. "Power Attack (-2) [BONUS]" queries "Power Attack "
							// with its trailing space; the row title keeps the original string.
							String finalResult = string.replace("[BONUS]", "");
							Pattern regex = Pattern.compile("([^\\(]+)");
							
							Matcher matcher = regex.matcher(finalResult);
							
							if(matcher.find()){
								finalResult = matcher.group(1);
							}
							
							Cursor cursor = getActivity().managedQuery(PFBattleProvider.otherInfoUri, null, null, new String[] {finalResult}, null);
							String description = getString(R.string.not_found);
							if(cursor!=null && cursor.moveToFirst()){
								
								// With one provider row, its description is used; with several,
								// the first whose _id, with '_' and '-' as spaces and lowercased,
								// equals the trimmed lowercased term.
								if(cursor.getCount()==1){									
									description = cursor.getString(cursor.getColumnIndex("OTHER_INFO_DESCRIPTION"));
								}														
								else {
									boolean found = false;
									do {
										String id = cursor.getString(cursor.getColumnIndex("_id"));
										id = id.replaceAll("[_\\-]", " ").trim().toLowerCase();
										if(id.contentEquals(finalResult.trim().toLowerCase())){
											description = cursor.getString(cursor.getColumnIndex("OTHER_INFO_DESCRIPTION"));
											found = true;
										}
										
									}while (cursor.moveToNext() && !found);
								}
							}
							
							String[] row = {"", "", "false"};
							row[0] = string;
							row[1] = description.replaceAll("\t", "");
							row[1] = row[1].replaceAll("<br>", "");
							rows.add(row);
						}						
					break;
					
					case 1:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_senses));
						addLookupRows(new String[]{"SENSE_NAME","SENSE_ID"}, monster.getSheet().senses);
					break;
	
					case 2:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_auras));
						addLookupRows(new String[]{"AURA_NAME","AURA_ID"}, monster.getSheet().auras);
					break;
					
					case 3:						
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_def_ab));
						addDescribedRows(monster.getSheet().defensiveAbilities);
					break;
					
					case 4:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_weak));
						addDescribedRows(monster.getSheet().weaknesses);
					break;
					
					case 5:
						// The title shows the caster level, with the bonus after a semicolon when
						// present, e.g. "(CL 5; +7)".
						if(m.spellLikeCasterLevelBonus!=null){
							title = String.format("%1$s - %2$s (CL %3$s; %4$s)",monster.getTitle(),getString(R.string.monster_spells_like),m.spellLikeCasterLevel, m.spellLikeCasterLevelBonus);
						}
						else{
							title = String.format("%1$s - %2$s (CL %3$s)",monster.getTitle(),getString(R.string.monster_spells_like),m.spellLikeCasterLevel);
						}
						titleView.setText(title);
						addSpellRows(m.spellLike);
					break;

					case 6:
						if(m.spellsKnownCasterLevelBonus!=null){
							title = String.format("%1$s - %2$s (CL %3$s; %4$s)",monster.getTitle(),getString(R.string.monster_spells_know),m.spellsKnownCasterLevel, m.spellsKnownCasterLevelBonus);
						}
						else{
							title = String.format("%1$s - %2$s (CL %3$s)",monster.getTitle(),getString(R.string.monster_spells_know),m.spellsKnownCasterLevel);
						}
						titleView.setText(title);
						addSpellRows(m.spellsKnown);
					break;
					
					case 7:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_attacks_special));
						addLookupRows(new String[]{"SPECIAL_ATTACK_NAME", "SPECIAL_ATTACK_ID"}, monster.getSheet().specialAttacks);
					break;
					
					case 8:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_special_qualities));						
						addLookupRows(new String[]{"SQ_NAME","SQ_ID"}, monster.getSheet().specialQualities);
					break;					
					
					case 9:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_special_abilities));						
						addNamedRows(monster.getSheet().specialAbilities);
					break;
					
					// Section 10 is the only one for which the adapter shows roll buttons.
					case 10:
						titleView.setText(monster.getTitle()+" - "+getString(R.string.monster_skills));													
						addSkillRows(monster.getSheet().skills, monster.getSheet().skillsModifiers);
					break;
					
				}
				
				// A new adapter is created on each rebuild; the item listener reads
				// fragment.adapter, so it sees this one.
				this.adapter = new DetailsListAdapter(this, getActivity(), R.layout.battle_monster_details_simple_list_child, R.id.text_top, rows);
				listView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public final void onDestroyView() {
		// the rows are built again when the view is next created
		this.contentLoaded = false;
		super.onDestroyView();
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// listView and titleView must be set before showSection, which uses both.
		super.onActivityCreated(savedInstanceState);
				
		listView = getListView(); 
		titleView = (TextView)getView().findViewById(R.id.detailsName);
		
		listView.setOnItemClickListener(new ListItemClickListener(this));
				
		if(!contentLoaded){
			// Set before the call so showSection builds instead of only storing; force makes it
			// rebuild even with an unchanged participant and section.
			contentLoaded = true;
			showSection(monster, currentSection, true);
		}
		else{
			listView.setAdapter(adapter);
		}
		
		super.setListShown(true);
	}
}
