package com.teltevio.androidapp.browser;

/**
 * Mutable pair of a row index and a flag saying whether that row is an ingredient or an
 * instruction line.
 */
class RecipeLineRef {
    public enum LineType{
        INGREDIENT, INSTRUCTION
    }

    public RecipeLineRef(int row, LineType type){
        this.row=row;
        this.type=type;
    }

    public int row;
    public LineType type;
}
