package com.velteno.libterms;

/** Stand-in for libterms' TermsUIConfig: the skin of the terms screen (the stand-in has none). */
public class TermsUIConfig
{
}
