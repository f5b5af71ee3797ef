package org.cocos2dx.lib;

/**
 * Lets input code insert text, delete backward and reach the edit text.
 */
public interface Cocos2dxViewInterface {
    public void insertText(final String pText);

    public void deleteBackward();

    public Cocos2dxEditText getCocos2dxEditText();
}
