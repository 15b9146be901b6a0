package com.elvatix.stm;

/**
 * Tab group of the favorites tab.
 */
public class FavoritesTabGroupActivity extends TabGroupActivity {
}
