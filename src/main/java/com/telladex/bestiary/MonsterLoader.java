/*
 * Decrypts a monster record stream with AES and parses the JSON inside into a Monster. load wraps
 * the input in a CipherInputStream over the loader's one decrypt cipher. readMonster then walks
 * the top-level object key by key and hands nested values to small helpers for attack groups,
 * families, string and int maps, lists and alignments. Each helper consumes exactly one JSON
 * value, which leaves the shared JsonReader on the next name. Every load on a loader reuses the
 * same cipher, so loads on one loader must run one at a time.
 */
package com.telladex.bestiary;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class MonsterLoader {
	// AES key placeholder
	public static byte[]		key				= { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00					};
	/**
	 * Built from the static key when each loader is created, so the key must be set before
	 * construction. Both ciphers use this one key spec.
	 */
	private SecretKeySpec		secretKey		= new SecretKeySpec(
														MonsterLoader.key,
														"AES");
	/**
	 * Field initialisers run before the constructor body, so the checked exceptions from
	 * getInstance are declared on the constructor. The transformation names only the algorithm, so
	 * mode and padding are the provider's defaults.
	 */
	private Cipher				decryptCipher	= Cipher
														.getInstance("AES");
	/**
	 * Created and set to encrypt mode in the constructor, with the same key as decryption.
	 */
	private Cipher				encryptCipher;

	/**
	 * Puts each cipher into its mode. A key that isn't a valid AES length makes init throw
	 * InvalidKeyException.
	 */
	public MonsterLoader() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
		encryptCipher = Cipher.getInstance("AES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	/**
	 * Reads an object whose values are arrays of attack objects, keyed by group name. For example,
	 * {"bite": [...]} maps "bite" to a list of Attack. A repeated group name replaces the earlier
	 * list.
	 */
	private HashMap readAttackGroups(JsonReader stream) throws IOException {
		HashMap map = new HashMap();

		stream.beginObject();

		while (stream.hasNext())
			map.put(stream.nextName(), readAttackList(stream));

		stream.endObject();

		return map;
	}

	/**
	 * Reads one top-level JSON object and assigns each recognised key to its Monster field. Each
	 * branch consumes exactly its own value. Unknown keys and explicit nulls are skipped, so the
	 * field keeps its default. A repeated key overwrites the earlier value. The UTF-8 reader isn't
	 * closed here, because load closes the stream beneath it.
	 */
	private Monster readMonster(InputStream inputStream) throws IOException {
		Monster monster = new Monster();

		JsonReader reader = new JsonReader(new InputStreamReader(
				inputStream, "UTF-8"));
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// Peeking first is needed because nextString or nextInt on a null token throws
			// IllegalStateException.
			JsonToken token = reader.peek();
			if (token != JsonToken.NULL) {
				// cmd and tsbonus are read as string maps, while ac, cmb and the saves are int
				// maps. size and book go through enum valueOf, so a name that isn't an exact
				// constant throws IllegalArgumentException.
				if (key.equals("name"))
					monster.name = reader.nextString();
				else if (key.equals("cr"))
					monster.challengeRating = reader.nextString();
				else if (key.equals("xp"))
					monster.experiencePoints = reader.nextInt();
				else if (key.equals("raceClassLevel"))
					monster.raceClassLevel = reader.nextString();
				else if (key.equals("level"))
					monster.level = reader.nextInt();
				else if (key.equals("alignment"))
					monster.alignments = readAlignments(reader);
				else if (key.equals("size"))
					monster.size = CreatureSize.valueOf(reader.nextString());
				else if (key.equals("type"))
					monster.types = readMapList(reader);
				else if (key.equals("subType"))
					monster.subTypes = readMapList(reader);
				else if (key.equals("init"))
					monster.initiative = reader.nextInt();
				else if (key.equals("senses"))
					monster.senses = readMapList(reader);
				else if (key.equals("perception"))
					monster.perception = reader.nextInt();
				else if (key.equals("auras"))
					monster.auras = readMapList(reader);
				else if (key.equals("ac"))
					monster.armorClass = readIntMap(reader);
				else if (key.equals("acparam"))
					monster.armorClassParams = readIntMap(reader);
				else if (key.equals("hp"))
					monster.hitPoints = reader.nextInt();
				else if (key.equals("hpability"))
					monster.hitPointsAbility = reader.nextString();
				else if (key.equals("hpdice"))
					monster.hitDice = reader.nextString();
				else if (key.equals("fortitude"))
					monster.fortitude = readIntMap(reader);
				else if (key.equals("reflex"))
					monster.reflex = readIntMap(reader);
				else if (key.equals("will"))
					monster.will = readIntMap(reader);
				else if (key.equals("tsbonus"))
					monster.touchSaveBonus = readStringMap(reader);
				else if (key.equals("defensiveAbilities"))
					monster.defensiveAbilities = readStringMap(reader);
				else if (key.equals("immune"))
					monster.immunities = readStringList(reader);
				else if (key.equals("resist"))
					monster.resistances = readIntMap(reader);
				else if (key.equals("sr"))
					monster.spellResistance = reader.nextInt();
				else if (key.equals("srplus"))
					monster.spellResistanceNote = reader.nextString();
				else if (key.equals("dr"))
					monster.damageReduction = reader.nextString();
				else if (key.equals("weaknesses"))
					monster.weaknesses = readStringMap(reader);
				else if (key.equals("speed"))
					monster.speeds = readStringMap(reader);
				else if (key.equals("space"))
					monster.space = reader.nextString();
				else if (key.equals("reach"))
					monster.reach = reader.nextString();
				else if (key.equals("specialAttacks"))
					monster.specialAttacks = readMapList(reader);
				else if (key.equals("spellLike"))
					monster.spellLike = readMapList(reader);
				else if (key.equals("spellLikeCL"))
					monster.spellLikeCasterLevel = reader.nextInt();
				else if (key.equals("spellLikeCLBonus"))
					monster.spellLikeCasterLevelBonus = reader.nextString();
				else if (key.equals("spellsKnow"))
					monster.spellsKnown = readMapList(reader);
				else if (key.equals("spellsKnowCL"))
					monster.spellsKnownCasterLevel = reader.nextInt();
				else if (key.equals("spellsKnowCLBonus"))
					monster.spellsKnownCasterLevelBonus = reader.nextString();
				else if (key.equals("abilityScores"))
					monster.abilityScores = readIntMap(reader);
				else if (key.equals("baseAtk"))
					monster.baseAttack = reader.nextInt();
				else if (key.equals("cmb"))
					monster.combatManeuverBonus = readIntMap(reader);
				else if (key.equals("cmd"))
					monster.combatManeuverDefense = readStringMap(reader);
				else if (key.equals("feats"))
					monster.feats = readStringList(reader);
				else if (key.equals("skills"))
					monster.skills = readMapList(reader);
				else if (key.equals("skillsModifiers"))
					monster.skillsModifiers = readStringList(reader);
				else if (key.equals("languages"))
					monster.languages = readStringList(reader);
				else if (key.equals("sq"))
					monster.specialQualities = readMapList(reader);
				else if (key.equals("environment"))
					monster.environments = readStringList(reader);
				else if (key.equals("organization"))
					monster.organization = reader.nextString();
				else if (key.equals("treasure"))
					monster.treasure = reader.nextString();
				else if (key.equals("specialAbilities"))
					monster.specialAbilities = readStringMap(reader);
				else if (key.equals("description"))
					monster.description = reader.nextString();
				else if (key.equals("book"))
					monster.sourceBook = SourceBook.valueOf(reader.nextString());
				else if (key.equals("flavorText"))
					monster.flavorText = reader.nextString();
				else if (key.equals("family"))
					monster.family = readFamily(reader);
				else if (key.equals("meleeAttacks"))
					monster.meleeAttacks = readAttackGroups(reader);
				else if (key.equals("rangedAttacks"))
					monster.rangedAttacks = readAttackGroups(reader);
				else
					reader.skipValue();
			} else
				reader.skipValue();
		}
		// Requires the object to be closed; nothing after it is read.
		reader.endObject();

		return monster;
	}

	/**
	 * Reads one array of attack objects, keeping their order.
	 */
	private ArrayList readAttackList(JsonReader stream) throws IOException {
		ArrayList ret = new ArrayList();

		stream.beginArray();
		while (stream.hasNext())
			ret.add(readAttack(stream));
		stream.endArray();

		return ret;
	}

	/**
	 * Starts from Attack's defaults and overwrites only the keys present. Unknown keys are
	 * skipped.
	 */
	private Attack readAttack(JsonReader stream) throws IOException {
		Attack attack = new Attack();

		stream.beginObject();
		while (stream.hasNext()) {
			String key = stream.nextName();
			// As in readMonster, an explicit null keeps the default.
			if (stream.peek() == JsonToken.NULL)
				stream.skipValue();
			else if (key.equals("number"))
				attack.number = stream.nextInt();
			else if (key.equals("name"))
				attack.name = stream.nextString();
			else if (key.equals("damage"))
				attack.damage = stream.nextString();
			else if (key.equals("criticMultiplier"))
				attack.criticMultiplier = stream.nextInt();
			else if (key.equals("criticRange"))
				attack.criticRange = stream.nextInt();
			else if (key.equals("damagePlus"))
				attack.damagePlus = stream.nextString();
			else if (key.equals("touch"))
				attack.touch = stream.nextBoolean();
			else if (key.equals("plus"))
				attack.plus = stream.nextBoolean();
			else if (key.equals("attacks")) {
				// Collects the bonuses in order, so [7, 2] becomes {7, 2}. An empty array gives a
				// zero-length array, which replaces the default {0}.
				ArrayList values = new ArrayList();
				
				stream.beginArray();
				while (stream.hasNext())
					values.add(stream.nextInt());
				stream.endArray();
				
				// toArray fills the array of matching size and returns it, so the cast holds.
				attack.attacks = (Integer[]) values.toArray(new Integer[values.size()]);
			} else
				stream.skipValue();
		}
		stream.endObject();

		return attack;
	}

	/**
	 * Reads name, path and description. Unlike readAttack, it doesn't skip nulls, so a null for
	 * one of these keys throws IllegalStateException from nextString.
	 */
	private static Family readFamily(JsonReader stream) throws IOException {
		Family family = new Family();
		
		stream.beginObject();
		while (stream.hasNext()) {
			String key = stream.nextName();
			if (key.equals("name"))
				family.name = stream.nextString();
			else if (key.equals("path"))
				family.path = stream.nextString();
			else if (key.equals("description"))
				family.description = stream.nextString();
			else
				stream.skipValue();
		}
		stream.endObject();
		
		return family;
	}

	/**
	 * Reads an array of flat objects, each turned into a string-to-string map. These are used for
	 * types, senses, skills and similar lists.
	 */
	private ArrayList readMapList(JsonReader stream) throws IOException {
		ArrayList ret = new ArrayList();

		stream.beginArray();
		while (stream.hasNext())
			ret.add(readStringMap(stream));
		stream.endArray();

		return ret;
	}

	/**
	 * Each value is read with nextString, which also accepts a number and returns its text. An
	 * object, array, boolean or null value throws IllegalStateException. A repeated name keeps the
	 * last value.
	 */
	private static HashMap readStringMap(JsonReader stream) throws IOException {
		HashMap map = new HashMap();
		
		stream.beginObject();
		while (stream.hasNext())
			map.put(stream.nextName(), stream.nextString());
		stream.endObject();
		
		return map;
	}

	/**
	 * Each value is read with nextInt and stored boxed as Integer. For example, {"total": 15} maps
	 * "total" to 15.
	 */
	private static HashMap readIntMap(JsonReader stream) throws IOException {
		HashMap map = new HashMap();
		
		stream.beginObject();
		while (stream.hasNext())
			map.put(stream.nextName(), stream.nextInt());
		stream.endObject();
		
		return map;
	}

	/**
	 * Reads an array of plain strings, keeping their order.
	 */
	private static ArrayList readStringList(JsonReader stream) throws IOException {
		ArrayList list = new ArrayList();
		
		stream.beginArray();
		while (stream.hasNext())
			list.add(stream.nextString());
		stream.endArray();
		
		return list;
	}

	/**
	 * Each entry must be an exact Alignment constant name, such as "LG" or "ANY". Anything else
	 * throws IllegalArgumentException.
	 */
	private static ArrayList readAlignments(JsonReader stream) throws IOException {
		ArrayList list = new ArrayList();
		
		stream.beginArray();
		while (stream.hasNext())
			list.add(Alignment.valueOf(stream.nextString()));
		stream.endArray();
		
		return list;
	}

	// Monster data is stored as AES-encrypted JSON
	public final Monster load(InputStream source) throws IOException {
		// Bytes are decrypted as the JSON reader pulls them, so decryption problems surface while
		// readMonster is parsing.
		CipherInputStream stream = new CipherInputStream(source, decryptCipher);

		// Closed also when readMonster throws, which resets the shared cipher for later loads.
		try {
			return readMonster(stream);
		} finally {
			// Closing the cipher stream also closes source.
			stream.close();
		}
	}
}
