/*
 * Builds three int lookup tables at class load, each indexed by CameraPhase ordinal, for use as
 * switch maps over that enum. The first numbers five phases from 1 to 5, and the other two set
 * only PREPARING to 1.
 */
package app.enums.switchmap;

import app.liveness.camera.LivenessCameraState.CameraPhase;

/**
 * Classe auxiliar quando é utilizado inner class como SwitchMap para ENUM
 *
 */
final public class EnumSwitchMap
{

    public final static int[] cameraPhaseMap;
    public final static int[] cameraPhaseMapSecond;
    public final static int[] cameraPhaseMapThird;

    static
    {
        // Sized by values().length so any phase ordinal is a valid index; any phase never assigned
        // keeps the int default 0.
        cameraPhaseMap = new int[CameraPhase.values().length];

        cameraPhaseMap[CameraPhase.PREPARING.ordinal()] = 1;
        cameraPhaseMap[CameraPhase.SEARCHING.ordinal()] = 2;
        cameraPhaseMap[CameraPhase.HOLD_STEADY.ordinal()] = 3;
        cameraPhaseMap[CameraPhase.NEUTRAL_CAPTURE.ordinal()] = 4;
        cameraPhaseMap[CameraPhase.CHALLENGE_CAPTURE.ordinal()] = 5;


        cameraPhaseMapSecond = new int[CameraPhase.values().length];
        cameraPhaseMapSecond[CameraPhase.PREPARING.ordinal()] = 1;


        cameraPhaseMapThird = new int[CameraPhase.values().length];
        cameraPhaseMapThird[CameraPhase.PREPARING.ordinal()] = 1;

    }


}
