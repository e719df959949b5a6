// Stand-in for the AppIntro library's SliderPage (the served appintro 4.1.0 is built on the old support library and has no model package): the texts, image and colour of one intro slide.
package com.github.paolorotolo.appintro.model;

public class SliderPage {
    public CharSequence title;
    public CharSequence description;
    public int imageDrawable;
    public int bgColor;

    public CharSequence getTitle() { return title; }
    public void setTitle(CharSequence title) { this.title = title; }
    public CharSequence getDescription() { return description; }
    public void setDescription(CharSequence description) { this.description = description; }
    public int getImageDrawable() { return imageDrawable; }
    public void setImageDrawable(int imageDrawable) { this.imageDrawable = imageDrawable; }
    public int getBgColor() { return bgColor; }
    public void setBgColor(int bgColor) { this.bgColor = bgColor; }
}
