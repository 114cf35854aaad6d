/*
 * Declares a single source that supplies a list of item strings.
 */
package app.items;

import java.util.List;

public interface ItemSource {

    List<String> getItems();
}
