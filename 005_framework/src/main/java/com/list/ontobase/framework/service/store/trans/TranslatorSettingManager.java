/*
 * Declares a class whose only constructor takes a single string.
 */
package com.list.ontobase.framework.service.store.trans;

public class TranslatorSettingManager {

    public TranslatorSettingManager(String class_properties){
    }
}
