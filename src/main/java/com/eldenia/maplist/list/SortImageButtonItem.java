/*
 * Holds one sort button's data: a text resource id, another resource id, and an int value.
 */
package com.eldenia.maplist.list;

public class SortImageButtonItem
{
        public int text_resource;
        public int resource;
        public int value;
        public SortImageButtonItem(int text_resource, int resource, int value) {
                super();
                this.text_resource = text_resource;
                this.resource = resource;
                this.value = value;
        }
}
