/*
 * Holds one verse's id, theme, intro, text and reference as strings; the constructor sets them
 * once and the class offers no setters, only getters. Being Serializable lets a Verse travel as an
 * Intent extra.
 */
package com.telsarex.dw.datamodel;

import java.io.Serializable;

public class Verse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mID;
	private String mTheme;
	private String mIntro;
	private String mVerse;
	private String mReference;

	public Verse(String id, String theme, String intro, String verse, String reference) {
		mID = id;
		mTheme = theme;
		mIntro = intro;
		mVerse = verse;
		mReference = reference;
	}

	public String getID() {
		return mID;
	}

	public String getTheme() {
		return mTheme;
	}

	public String getIntro() {
		return mIntro;
	}

	public String getVerse() {
		return mVerse;
	}

	public String getReference() {
		return mReference;
	}
}
