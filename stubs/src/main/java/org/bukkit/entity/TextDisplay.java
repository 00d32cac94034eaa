// Stand-in for the Bukkit API: floating text; only its text is kept, the looks are not drawn.
package org.bukkit.entity;

import org.bukkit.Color;

public class TextDisplay extends Display {
    private String text = "";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public void setBillboard(Billboard billboard) {}

    public void setBackgroundColor(Color color) {}

    public void setSeeThrough(boolean seeThrough) {}

    @Override
    public String toString() { return "text display at " + getLocation() + ": " + text; }
}
