package it.velreria.vimar.dmengine.module;

public final class R {
    public static final class string {
        public static final int shared_name_sapce=0x7f060048;
    }
}
