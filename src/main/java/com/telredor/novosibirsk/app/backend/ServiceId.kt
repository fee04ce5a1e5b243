/*
 * Groups integer service identifiers as compile-time constants, so each use is inlined as a
 * number. The values are neither ordered nor contiguous, and no two names share one, so a when
 * over these names has no overlapping branches.
 */
package com.telredor.novosibirsk.app.backend

object ServiceId {

    const val PACKAGE = 0
    const val IP_ACCESS = 3
    const val CORPORATE_NETWORK = 85
    const val DOMEN = 105
    const val INTERNET = 20
    const val ALARMBUTTON = 100500
    const val VIDEOCONTROL = 519
    const val OPTIC_RENTAL = 83
    const val VLANRELEASE = 81
    const val TELEPHONY = 503
    const val DIGITALTV = 667
    const val PEERSTV = 666
    const val CABLETV = 516
    const val ANTIVIRUS = 514
    const val INSTALLMENT = 515
    const val LEASE = 517
    const val TECHSUP = 526

    const val VIRTUAL_PBX_OPTIONS = 527

    const val COLOCATION = 525

    const val CALM_SENSORS = 524

    const val PPPOE = 801
    const val IPOE = 802

    const val PASC = 523
    const val SECURITY = 522
    const val CAMERA_ACCESS = 521
    const val VIRTUAL_PBX = 520

    const val VIDEO_ON_DEMAND = 528

}
