package com.daltafen.library.utilities;

/** The menu part of the program; the code only names it (MyNoteMenu's log4j logger). */
public class Menus {
}
