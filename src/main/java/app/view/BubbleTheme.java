/*
 * Three colour schemes stored by ordinal, so reordering them remaps saved settings.
 */
package app.view;

/**
 * The conversation's bubble colours. The stored contrast is the ordinal, which is also the
 * position of its radio button in the settings screen's contrast group.
 */
public enum BubbleTheme {
    WHITE_GRAY,
    BLACK_WHITE,
    BLACK_YELLOW
}
