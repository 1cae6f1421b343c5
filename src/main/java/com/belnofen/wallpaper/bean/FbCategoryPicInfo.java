/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.belnofen.wallpaper.bean;

public class FbCategoryPicInfo {
}
