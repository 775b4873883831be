package com.quarovio.controllers;

/**
 * Empty; readXMLFile logs through com.quarovio.tools.PFCLogger, not this class.
 */
class PFCLogger {
}
