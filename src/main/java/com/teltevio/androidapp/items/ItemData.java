/*
 * One accessor contract for every kind of list line, so shared list code can read and change
 * names, checked state, quantity, position, category, archiving, pictures, rating and favourite or
 * tried flags without knowing the concrete class. Several members overlap, such as getName and
 * getTitle next to a single setTitle, so implementers decide how those map to their fields.
 */
package com.teltevio.androidapp.items;

import java.util.Date;

/*
 *	Interface permettant de gérer sans distinction une ligne d'ingrédient, un item
 *	de liste d'épicerie et un item de liste de travaux.
 */

public interface ItemData {

	public String getName();

	public void setTitle(String title);

	public boolean isChecked();

	public void setChecked(boolean b);

	public int getQuantity();

    public String getNote();

    public String getDescription();

    public void setDescription(String description);

    public void setId(int id);

    public Date getCreationDate();

    public void setCreationDate(Date date);

    public int getId();

    public boolean isArchived();

    public void setArchived(boolean archived);

    public int getPosition();

    public void setPosition(int position);

    public void setCategoryId(int idCateg);

    public int getCategoryId();

    public String getTitle();

    public String getPresentation();

    public void setPresentation(String presentation);

    public String getMainPictureFileName();

    public void setMainPictureFileName(String mainPictureFileName);

    public int getRating();

    public void setRating(int rating);

    public boolean isFavorite();

    public void setFavorite(boolean favorite);

    public boolean isTried();

    public void setTried(boolean tried);

}
