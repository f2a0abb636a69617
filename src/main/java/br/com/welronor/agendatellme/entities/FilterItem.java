package br.com.welronor.agendatellme.entities;

/**
 * One choice of a filter list, with whether it is selected; id -1 stands for "all".
 */
public class FilterItem {

    private final int id;
    private final String name;
    private boolean selected;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
