/*
 * Holds one final reference to a ProductActivity, set once in the constructor, with no behavior.
 */
package app.ui;

import org.mivenia.xspeed.activity.ProductActivity;

public class ProductActivityHolder {
    public final ProductActivity activity;

    public ProductActivityHolder(ProductActivity activity) {
        this.activity = activity;
    }
}
