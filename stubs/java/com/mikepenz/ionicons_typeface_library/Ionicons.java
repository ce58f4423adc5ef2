/*
 * Stand-in for com.mikepenz:ionicons-typeface (Ionicons for Iconics), which no registry here serves.
 * A plain typeface: the system's default font under the "ion" prefix, with the one icon that the
 * app's layouts name.
 */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Ionicons implements ITypeface {

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.character);
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Stand-in with the system's default font";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    /**
     * Gives the system's default font, unlike the library, which loads the Ionicons font file, so
     * each icon's character is drawn with whatever glyph the default font has for it.
     */
    @Override
    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public enum Icon implements IIcon {
        /**
         * This enum has just this one icon, where the library's lists the whole Ionicons set, so
         * getIcon throws from valueOf for any other name.
         */
        ion_navicon('\u2630');

        private final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            return new Ionicons();
        }
    }
}
