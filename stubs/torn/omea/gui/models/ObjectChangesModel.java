// Stand-in for the maker's Omea GUI models: a source of object changes a view follows (none is followed here).
package torn.omea.gui.models;

public interface ObjectChangesModel {
}
