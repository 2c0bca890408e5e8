package com.belratix.base;

/** A message the player must see after login: plain text (optionally with one action button), HTML or a page URL. */
public class MandatoryNotice extends DisplayNotice {
    public String text;
    public boolean hasButton;
    public String buttonText;
    public String buttonImage;
    public String action;
    public String html;
    public String url;
}
