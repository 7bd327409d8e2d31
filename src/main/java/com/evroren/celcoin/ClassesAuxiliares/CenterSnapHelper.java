package com.evroren.celcoin.ClassesAuxiliares;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Settles a scrolled list of receipt actions with the nearest item in the centre.
 */
public class CenterSnapHelper extends LinearSnapHelper {
}
