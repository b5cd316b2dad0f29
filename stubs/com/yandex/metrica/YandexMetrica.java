// Stand-in for the AppMetrica analytics client YandexMetrica (an analytics service, not rebuilt):
// reportEvent does nothing. The served library throws on every reportEvent until activated with a
// service key, which this app never does.
package com.yandex.metrica;

public class YandexMetrica {
    public static void reportEvent(String eventName) {
    }
}
