/*
 * Int codes for the parser's load state, running from 0 (not initialized) to 4 (loaded); each
 * value is distinct.
 */
package com.cmcm.permission.sdk.rom;

/**
 * Load states of RomInfoParser.
 */
public class RomConstant {
    public static final int PARSER_STATUS_UNINIT = 0;
    public static final int PARSER_STATUS__LOADING = 1;
    public static final int PARSER_STATUS__CLEARING = 2;
    public static final int PARSER_STATUS__LOADING_FAIL = 3;
    public static final int PARSER_STATUS__LOADED = 4;
}
