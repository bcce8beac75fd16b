/*
 * Declares an empty Capacitor plugin registered under the name GachiDiploma.
 */
package com.norvevia.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GachiDiploma")
public class GachiDiplomaPlugin extends Plugin {}
