/*
 * Holds a fixed map from display labels to producer codes.
 */
package com.pelnedor.ohar.api

object LocalData {
    /**
     * mapOf keeps insertion order, so iterating the keys lists producers as written, and an
     * unknown key returns null.
     */
    val producers = mapOf(
        "Bosch 110" to "BoschEM_110",
        "Bosch 120" to "BoschEM_120",
        "Bosch Piezo" to "BoschPiezo",
        "Bosch NF" to "BoschNF",
        "Delphi" to "DelphiEM",
        "Denso EM" to "DensoEM",
        "Denso Piezo" to "DensoPiezo",
        "Siemens" to "SiemensPiezo",
        "Siemens NF" to "SiemensNF",
        "Mechanical" to "Mechanical"
    )
}
