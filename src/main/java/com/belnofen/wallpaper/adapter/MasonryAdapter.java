package com.belnofen.wallpaper.adapter;

/**
 * The category screen keeps a field of this type and never sets or reads it.
 */
public class MasonryAdapter {
}
