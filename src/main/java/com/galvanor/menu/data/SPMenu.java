package com.galvanor.menu.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu of a business (for example "Lunch"), as the menu URL returns it: a title and its
 * sections, each with its items. The provider's attribution image and disclaimer, given once per
 * reply, are copied into every menu of that reply.
 *
 * JSON of one menu: {"title":..., "sections":[{"title":..., "description":..., "items":[
 * {"title":..., "description":..., "price":...}]}]}.
 */
public class SPMenu {
    public String title;
    public Section[] sections;
    public String attributionImageUrl;
    public String disclaimer;

    public static class Section {
        public String title;
        public String description;
        public Item[] items;

        public void fromJSON(JSONObject object) throws JSONException {
            title = object.optString("title", null);
            description = object.optString("description", null);
            JSONArray itemsArray = object.optJSONArray("items");
            if (itemsArray != null) {
                items = new Item[itemsArray.length()];
                for (int i = 0; i < itemsArray.length(); i++) {
                    Item item = new Item();
                    item.fromJSON(itemsArray.getJSONObject(i));
                    items[i] = item;
                }
            }
        }
    }

    public static class Item {
        public String title;
        public String description;
        /**
         * As given, e.g. "8.95" or "Market price". A numeric JSON price is kept as its text.
         */
        public String price;

        public void fromJSON(JSONObject object) throws JSONException {
            title = object.optString("title", null);
            description = object.optString("description", null);
            price = object.optString("price", null);
        }
    }

    public void fromJSON(JSONObject object) throws JSONException {
        title = object.optString("title", null);
        JSONArray sectionsArray = object.optJSONArray("sections");
        if (sectionsArray != null) {
            sections = new Section[sectionsArray.length()];
            for (int i = 0; i < sectionsArray.length(); i++) {
                Section section = new Section();
                section.fromJSON(sectionsArray.getJSONObject(i));
                sections[i] = section;
            }
        }
    }

    /**
     * Reads a whole menu reply: {"menus":[menu, ...], "attribution_image":url, "disclaimer":text}.
     * A reply without "menus" gives an empty array.
     */
    public static SPMenu[] fromMenuReply(String json) throws JSONException {
        JSONObject reply = new JSONObject(json);
        String attributionImageUrl = reply.optString("attribution_image", null);
        String disclaimer = reply.optString("disclaimer", null);
        JSONArray menusArray = reply.optJSONArray("menus");
        if (menusArray == null) {
            return new SPMenu[0];
        }
        SPMenu[] menus = new SPMenu[menusArray.length()];
        for (int i = 0; i < menusArray.length(); i++) {
            SPMenu menu = new SPMenu();
            menu.fromJSON(menusArray.getJSONObject(i));
            menu.attributionImageUrl = attributionImageUrl;
            menu.disclaimer = disclaimer;
            menus[i] = menu;
        }
        return menus;
    }
}
