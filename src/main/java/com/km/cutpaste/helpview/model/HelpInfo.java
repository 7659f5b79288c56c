package com.km.cutpaste.helpview.model;

/** What a help step was about; the help animation carries no details yet. */
public class HelpInfo {
}
