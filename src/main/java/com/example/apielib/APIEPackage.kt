/*
 * Holds one package for the whole process. Reading apiePackageInfo before a screen sets it throws
 * UninitializedPropertyAccessException.
 */
package com.example.apielib

import com.example.apielib.model.ApiePackageInfo

/** The package being taken, set by the submission screen from the package it receives. */
object APIEPackage {
    lateinit var apiePackageInfo: ApiePackageInfo
}
