/*
 * Abstract item listener whose constructor gives BaseItem null for both arguments.
 */
package unnamed;

public abstract class ResourceBase extends BaseItem implements ItemListener {

    protected ResourceBase() {
        super(null, null);
    }

}
