/*
 * Defines a lexer subclass whose integer constants number the formulaLexExpr states (0 to 3) and
 * the token ids (52 to 184), and whose tokenToString turns a token id back into a readable label.
 * The constructor only hands a lex table and a consumer to the SSLex superclass, and the class
 * keeps no state of its own beyond these compile-time constants. tokenToString is one switch over
 * the token constants plus -1 and -2, and every case ends in break, so each id yields exactly one
 * label. Any id without a case, including the formulaLexExpr values, comes back as "Token Not
 * Found".
 */
package com.ixnodor.transform.design.formula.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexConsumer;
import com.sandstone.vparse.SSLexTable;

/**
 * Package-private, so only code in this parser package can name or create it; since it declares no
 * instance fields, two instances differ only in the table and consumer given to SSLex.
 */
class formulaLexClass extends SSLex
{
    /**
     * The formulaLexExpr values 0 to 3 are numbered apart from the token ids that start at 52, and
     * tokenToString has no case for them. Passing formulaLexExprStringLiteral (3) to it therefore
     * returns "Token Not Found", not a string-related label.
     */
    public static final int	formulaLexExprMain		                = 0;
    public static final int	formulaLexExprMLComment		            = 1;
    public static final int	formulaLexExprSLComment		            = 2;
    public static final int	formulaLexExprStringLiteral	            = 3;
    /**
     * Token ids from here to 184 run without gaps, and each one is used as a case label in
     * tokenToString. Case labels must be distinct constant expressions, so giving two of these the
     * same value, or dropping final, stops that switch from compiling.
     */
    public static final int	formulaLexTokenId                 		= 52;
    public static final int	formulaLexTokenOct                 		= 53;
    public static final int	formulaLexTokenDec                 		= 54;
    public static final int	formulaLexTokenHex                 		= 55;
    /**
     * Four separate floating-constant ids, 56 to 59; tokenToString keeps them apart as
     * FLOATINGconstant0 to FLOATINGconstant3 rather than folding them into one label.
     */
    public static final int	formulaLexTokenFloat0             		= 56;
    public static final int	formulaLexTokenFloat1             		= 57;
    public static final int	formulaLexTokenFloat2             		= 58;
    public static final int	formulaLexTokenFloat3	                = 59;
    /**
     * Six character-constant ids, 60 to 65, whose labels in tokenToString all begin with
     * CHARACTER, e.g. 62 gives "CHARACTERoctConstant1" and 63 gives "CHARACTERoctConstant2".
     */
    public static final int	formulaLexTokenCChar	                = 60;
    public static final int	formulaLexTokenCEsc	                    = 61;
    public static final int	formulaLexTokenCOct1	                = 62;
    public static final int	formulaLexTokenCOct2	                = 63;
    public static final int	formulaLexTokenCUniCode	                = 64;
    public static final int	formulaLexTokenCXMLStyle	            = 65;
    /**
     * Id 66 labels as "STRINGstart"; the other string pieces, String1 (183) and StringEnd (184),
     * sit at the very end of the numbering, not next to it.
     */
    public static final int	formulaLexTokenStringSt   		        = 66;
    public static final int	formulaLexTokenMTStringLiteral   		= 67;
    /**
     * The two comment-start ids, 68 and 69, label as "MLCmtStart" and "SLCmtStart"; the comment
     * pieces that follow them are numbered 177 to 182.
     */
    public static final int	formulaLexTokenMLCmtStart   		    = 68;
    public static final int	formulaLexTokenSLCmtStart   		    = 69;
    /**
     * Punctuation ids 70 to 81 label as the bare symbol in tokenToString, e.g. 70 gives "[" and 77
     * gives ",", except ColonColon (81), which labels as the word "COLONCOLON".
     */
    public static final int	formulaLexTokenOBrack           		= 70;
    public static final int	formulaLexTokenCBrack           		= 71;
    public static final int	formulaLexTokenOParen           		= 72;
    public static final int	formulaLexTokenCParen           		= 73;
    public static final int	formulaLexTokenOCurly           		= 74;
    public static final int	formulaLexTokenCCurly           		= 75;
    public static final int	formulaLexTokenSemiColon           		= 76;
    public static final int	formulaLexTokenComma           		    = 77;
    public static final int	formulaLexTokenDot           	    	= 78;
    public static final int	formulaLexTokenStar           	    	= 79;
    public static final int	formulaLexTokenColon           	    	= 80;
    public static final int	formulaLexTokenColonColon          		= 81;
    /**
     * Operator ids 82 to 118 mix symbol labels and word labels: Assign (82) gives "=", but EE (99)
     * gives "EQ" and LTE (97) gives "LE", so a trace cannot assume one style.
     */
    public static final int	formulaLexTokenAssign          		    = 82;
    public static final int	formulaLexTokenQMark          		    = 83;
    public static final int	formulaLexTokenAnd          		    = 84;
    public static final int	formulaLexTokenPlus          		    = 85;
    public static final int	formulaLexTokenMinus  	                = 86;
    public static final int	formulaLexTokenBitNot  	                = 87;
    public static final int	formulaLexTokenBoolNot          	    = 88;
    public static final int	formulaLexTokenDiv             	        = 89;
    public static final int	formulaLexTokenMod             	        = 90;
    public static final int	formulaLexTokenOr             	        = 91;
    public static final int	formulaLexTokenLT  	                    = 92;
    public static final int	formulaLexTokenGT 	                    = 93;
    public static final int	formulaLexTokenLS          	    	    = 94;
    public static final int	formulaLexTokenRS          	    	    = 95;
    public static final int	formulaLexTokenZFRS          	  	    = 96;
    public static final int	formulaLexTokenLTE          	    	= 97;
    public static final int	formulaLexTokenGTE          	    	= 98;
    public static final int	formulaLexTokenEE          	    	    = 99;
    public static final int	formulaLexTokenNE          	    	    = 100;
    public static final int	formulaLexTokenHat          	    	= 101;
    public static final int	formulaLexTokenLogicalAnd          	    = 102;
    public static final int	formulaLexTokenLogicalOr          	    = 103;
    /**
     * Ids 104 and 105 label as "ICR" and "DECR"; the second label is not spelled like its field
     * name's suffix.
     */
    public static final int	formulaLexTokenICR          	    	= 104;
    public static final int	formulaLexTokenDCR          	    	= 105;
    /**
     * Ids 106 to 116 all have labels ending in "assign", e.g. 109 gives "PLUSassign" and 115 gives
     * "ERassign".
     */
    public static final int	formulaLexTokenMULTassign          	    = 106;
    public static final int	formulaLexTokenDIVassign          	    = 107;
    public static final int	formulaLexTokenMODassign          	    = 108;
    public static final int	formulaLexTokenPLUSassign          	    = 109;
    public static final int	formulaLexTokenMINUSassign          	= 110;
    public static final int	formulaLexTokenLSassign          	    = 111;
    public static final int	formulaLexTokenRSassign          	    = 112;
    public static final int	formulaLexTokenZFRSassign          	    = 113;
    public static final int	formulaLexTokenANDassign          	    = 114;
    public static final int	formulaLexTokenERassign          	    = 115;
    public static final int	formulaLexTokenORassign          	    = 116;
    public static final int	formulaLexTokenPointer          	    = 117;
    public static final int	formulaLexTokenDot3          	        = 118;
    /**
     * Word token ids 119 to 176 mostly label as the field name's suffix in capitals, e.g.
     * Instanceof (145) gives "INSTANCEOF" and Anytype (120) gives "ANYTYPE".
     */
    public static final int	formulaLexTokenAbstract          	    = 119;
    public static final int	formulaLexTokenAnytype          	    = 120;
    public static final int	formulaLexTokenBoolean          	    = 121;
    public static final int	formulaLexTokenBreak          	        = 122;
    public static final int	formulaLexTokenByte          	        = 123;
    public static final int	formulaLexTokenCase          	        = 124;
    public static final int	formulaLexTokenCatch          	        = 125;
    public static final int	formulaLexTokenChar          	        = 126;
    public static final int	formulaLexTokenClass          	        = 127;
    public static final int	formulaLexTokenConst          	        = 128;
    public static final int	formulaLexTokenContinue          	    = 129;
    public static final int	formulaLexTokenDefault          	    = 130;
    public static final int	formulaLexTokenDo          	            = 131;
    public static final int	formulaLexTokenDouble          	        = 132;
    public static final int	formulaLexTokenElse          	        = 133;
    public static final int	formulaLexTokenExtends          	    = 134;
    public static final int	formulaLexTokenFinal          	        = 135;
    public static final int	formulaLexTokenFinally          	    = 136;
    public static final int	formulaLexTokenFloat          	        = 137;
    public static final int	formulaLexTokenFor          	        = 138;
    public static final int	formulaLexTokenForEach          	    = 139;
    public static final int	formulaLexTokenIn          	            = 140;
    public static final int	formulaLexTokenGoto          	        = 141;
    public static final int	formulaLexTokenIf          	            = 142;
    public static final int	formulaLexTokenImplements          	    = 143;
    public static final int	formulaLexTokenImport          	        = 144;
    public static final int	formulaLexTokenInstanceof          	    = 145;
    public static final int	formulaLexTokenInt          	        = 146;
    public static final int	formulaLexTokenInterface          	    = 147;
    /**
     * Ids 148 and 149 label as "DEFINECLASS" and "DEFINESUPER", one word each with no separator.
     */
    public static final int	formulaLexTokenDefineClass          	= 148;
    public static final int	formulaLexTokenDefineSuper          	= 149;
    public static final int	formulaLexTokenLong          	        = 150;
    public static final int	formulaLexTokenNative          	        = 151;
    public static final int	formulaLexTokenNew          	        = 152;
    public static final int	formulaLexTokenPackage          	    = 153;
    public static final int	formulaLexTokenPrivate          	    = 154;
    public static final int	formulaLexTokenProtected          	    = 155;
    public static final int	formulaLexTokenPublic          	        = 156;
    public static final int	formulaLexTokenReturn          	        = 157;
    public static final int	formulaLexTokenShort          	        = 158;
    public static final int	formulaLexTokenStatic          	        = 159;
    public static final int	formulaLexTokenSuper          	        = 160;
    public static final int	formulaLexTokenSwitch          	        = 161;
    public static final int	formulaLexTokenSynchronized          	= 162;
    public static final int	formulaLexTokenThis          	        = 163;
    public static final int	formulaLexTokenThrow          	        = 164;
    public static final int	formulaLexTokenThrows          	        = 165;
    public static final int	formulaLexTokenTransient          	    = 166;
    public static final int	formulaLexTokenTry          	        = 167;
    public static final int	formulaLexTokenVoid          	        = 168;
    public static final int	formulaLexTokenVolatile          	    = 169;
    public static final int	formulaLexTokenWhile          	        = 170;
    /**
     * Def (171), DefOpt (172) and WHERE (173) are listed after the other word tokens; their labels
     * are "DEF", "DEFOPT" and "WHERE".
     */
    public static final int	formulaLexTokenDef          	        = 171;
    public static final int	formulaLexTokenDefOpt          	        = 172;
    public static final int	formulaLexTokenWHERE          	        = 173;
    /**
     * Ids 174 to 176 label as "TRUE", "FALSE" and "NULL", matching the capitals of their field
     * names.
     */
    public static final int	formulaLexTokenTrue          	        = 174;
    public static final int	formulaLexTokenFalse          	        = 175;
    public static final int	formulaLexTokenNull          	        = 176;
    /**
     * Ids 177 to 182 cover the inner pieces of the two comment kinds; only SLComment1 (181) drops
     * the digit, labelling as "SLCOMMENTliteral".
     */
    public static final int	formulaLexTokenMLComment1          	    = 177;
    public static final int	formulaLexTokenMLComment2          	    = 178;
    public static final int	formulaLexTokenMLCmtNewLine         	= 179;
    public static final int	formulaLexTokenMLCmtEnd             	= 180;
    public static final int	formulaLexTokenSLComment1             	= 181;
    public static final int	formulaLexTokenSLCmtNewLine             = 182;
    /**
     * String1 (183) and StringEnd (184) are the highest ids here; a new token id must not repeat
     * any value from 52 to 184, or the switch in tokenToString will fail to compile once its case
     * is added.
     */
    public static final int	formulaLexTokenString1             	    = 183;
    public static final int	formulaLexTokenStringEnd             	= 184;

    /**
     * Only forwards both arguments to SSLex; this class does no null check on either, so whatever
     * SSLex does with a missing table or consumer is what the caller gets.
     */
    formulaLexClass(SSLexTable q_table, SSLexConsumer q_consumer)
    {
        super(q_table, q_consumer);
    }

    /**
     * Gets its result from one switch on the id: the matching case stores a fixed string, breaks,
     * and that string is returned. For example 52 gives "IDENTIFIER", -1 gives "eof", and 200
     * falls to the default and gives "Token Not Found".
     */
    public String tokenToString(int q_token)
    {
        // Left unassigned on purpose; the compiler accepts the return at the end only because each
        // case and the default assign it, so a new case that breaks without assigning will not
        // compile.
        String z_token;
        // The cases are in neither numeric nor strict alphabetical order (Float0, id 56, follows
        // Goto, id 141); a switch matches by value, so a new case can be added anywhere.
        switch (q_token)
        {
            // Each case body is a brace block that declares nothing; the break inside is what ends
            // it, since without it control would fall into the next case and overwrite the label,
            // turning ABSTRACT into ANYTYPE.
            case formulaLexTokenAbstract:
            {
                    z_token = "ABSTRACT";
                    break;
            }
            case formulaLexTokenAnytype:
            {
                    z_token = "ANYTYPE";
                    break;
            }
            case formulaLexTokenBoolean:
            {
                    z_token = "BOOLEAN";
                    break;
            }
            case formulaLexTokenBreak:
            {
                    z_token = "BREAK";
                    break;
            }
            case formulaLexTokenByte:
            {
                    z_token = "BYTE";
                    break;
            }
            case formulaLexTokenCase:
            {
                    z_token = "CASE";
                    break;
            }
            case formulaLexTokenCatch:
            {
                    z_token = "CATCH";
                    break;
            }
            case formulaLexTokenChar:
            {
                    z_token = "CHAR";
                    break;
            }
            case formulaLexTokenClass:
            {
                    z_token = "CLASS";
                    break;
            }
            case formulaLexTokenConst:
            {
                    z_token = "CONST";
                    break;
            }
            case formulaLexTokenContinue:
            {
                    z_token = "CONTINUE";
                    break;
            }
            // Id 105 returns "DECR", a spelling different from the DCR in its field name, so
            // searching trace output for "DCR" will not find it.
            case formulaLexTokenDCR:
            {
                    z_token = "DECR";
                    break;
            }
            // Def (171) sits here among the D keywords by name, not by number; its neighbours DCR
            // (105) and Default (130) are far off numerically.
            case formulaLexTokenDef:
            {
                    z_token = "DEF";
                    break;
            }
            case formulaLexTokenDefault:
            {
                    z_token = "DEFAULT";
                    break;
            }
            // DefineClass (148) and DefineSuper (149) are adjacent ids and adjacent cases; each
            // still needs its own break, or 148 would fall through and report "DEFINESUPER".
            case formulaLexTokenDefineClass:
            {
                    z_token = "DEFINECLASS";
                    break;
            }
            case formulaLexTokenDefineSuper:
            {
                    z_token = "DEFINESUPER";
                    break;
            }
            case formulaLexTokenDefOpt:
            {
                    z_token = "DEFOPT";
                    break;
            }
            case formulaLexTokenDo:
            {
                    z_token = "DO";
                    break;
            }
            case formulaLexTokenDouble:
            {
                    z_token = "DOUBLE";
                    break;
            }
            case formulaLexTokenElse:
            {
                    z_token = "ELSE";
                    break;
            }
            case formulaLexTokenExtends:
            {
                    z_token = "EXTENDS";
                    break;
            }
            case formulaLexTokenFinal:
            {
                    z_token = "FINAL";
                    break;
            }
            case formulaLexTokenFinally:
            {
                    z_token = "FINALLY";
                    break;
            }
            case formulaLexTokenFloat:
            {
                    z_token = "FLOAT";
                    break;
            }
            case formulaLexTokenFor:
            {
                    z_token = "FOR";
                    break;
            }
            // ForEach (139) and In (140) are consecutive ids with separate labels, "FOREACH" and
            // "IN".
            case formulaLexTokenForEach:
            {
                    z_token = "FOREACH";
                    break;
            }
            case formulaLexTokenIn:
            {
                    z_token = "IN";
                    break;
            }
            case formulaLexTokenGoto:
            {
                    z_token = "GOTO";
                    break;
            }
            // The floating-constant ids 56 to 59 are placed among the keywords; their labels begin
            // FLOATINGconstant, so they stay distinct from the keyword id 137, which labels as
            // "FLOAT".
            case formulaLexTokenFloat0:
            {
                    z_token = "FLOATINGconstant0";
                    break;
            }
            case formulaLexTokenFloat1:
            {
                    z_token = "FLOATINGconstant1";
                    break;
            }
            case formulaLexTokenFloat2:
            {
                    z_token = "FLOATINGconstant2";
                    break;
            }
            case formulaLexTokenFloat3:
            {
                    z_token = "FLOATINGconstant3";
                    break;
            }
            // Hex (55) labels as "HEXconstant"; with Oct (53) and Dec (54) below, the three
            // integer forms each get their own label.
            case formulaLexTokenHex:
            {
                    z_token = "HEXconstant";
                    break;
            }
            // Id 52 is the lowest token id and labels as "IDENTIFIER", a full word rather than the
            // field name's Id.
            case formulaLexTokenId:
            {
                    z_token = "IDENTIFIER";
                    break;
            }
            // Id 104 keeps the field's own spelling, "ICR", unlike its neighbour 105, which labels
            // as "DECR".
            case formulaLexTokenICR:
            {
                    z_token = "ICR";
                    break;
            }
            case formulaLexTokenIf:
            {
                    z_token = "IF";
                    break;
            }
            case formulaLexTokenImplements:
            {
                    z_token = "IMPLEMENTS";
                    break;
            }
            case formulaLexTokenImport:
            {
                    z_token = "IMPORT";
                    break;
            }
            case formulaLexTokenInstanceof:
            {
                    z_token = "INSTANCEOF";
                    break;
            }
            case formulaLexTokenInt:
            {
                    z_token = "INT";
                    break;
            }
            case formulaLexTokenInterface:
            {
                    z_token = "INTERFACE";

                    break;
            }
            case formulaLexTokenLong:
            {
                    z_token = "LONG";
                    break;
            }
            case formulaLexTokenNative:
            {
                    z_token = "NATIVE";
                    break;
            }
            case formulaLexTokenNew:
            {
                    z_token = "NEW";
                    break;
            }
            // Dec (54) labels as "INTEGERconstant", not a DEC spelling, while Oct (53) below
            // labels as "OCTALconstant".
            case formulaLexTokenDec:
            {
                    z_token = "INTEGERconstant";
                    break;
            }
            case formulaLexTokenOct:
            {
                    z_token = "OCTALconstant";
                    break;
            }
            case formulaLexTokenPackage:
            {
                    z_token = "PACKAGE";
                    break;
            }
            case formulaLexTokenPrivate:
            {
                    z_token = "PRIVATE";
                    break;
            }
            case formulaLexTokenProtected:
            {
                    z_token = "PROTECTED";
                    break;
            }
            case formulaLexTokenPublic:
            {
                    z_token = "PUBLIC";
                    break;
            }
            case formulaLexTokenReturn:
            {
                    z_token = "RETURN";
                    break;
            }
            case formulaLexTokenShort:
            {
                    z_token = "SHORT";
                    break;
            }
            case formulaLexTokenStatic:
            {
                    z_token = "STATIC";
                    break;
            }
            // Character-constant ids start here: 60 gives "CHARACTERconstant", and 61 to 65 follow
            // with their own CHARACTER-prefixed labels.
            case formulaLexTokenCChar:
            {
                    z_token = "CHARACTERconstant";
                    break;
            }
            case formulaLexTokenCEsc:
            {
                    z_token = "CHARACTEREscSequence";
                    break;
            }
            case formulaLexTokenCOct1:
            {
                    z_token = "CHARACTERoctConstant1";
                    break;
            }
            case formulaLexTokenCOct2:
            {
                    z_token = "CHARACTERoctConstant2";
                    break;
            }
            case formulaLexTokenCUniCode:
            {
                    z_token = "CHARACTERUniCodeConstant";
                    break;
            }
            case formulaLexTokenCXMLStyle:
            {
                    z_token = "CHARACTERXMLStyle";
                    break;
            }
            // Id 66 gives "STRINGstart"; String1 (183) and StringEnd (184) are handled near the
            // end of the switch as "STRINGliteral" and "STRINGend".
            case formulaLexTokenStringSt:
            {
                    z_token = "STRINGstart";
                    break;
            }
            // Id 67 labels as "MTSTRINGLITERAL", a separate label from the start, literal and end
            // string pieces.
            case formulaLexTokenMTStringLiteral:
            {
                    z_token = "MTSTRINGLITERAL";
                    break;
            }            
            // Ids 68 and 69 keep their field names' mixed-case spelling as labels, unlike the
            // all-capital keyword labels around them.
            case formulaLexTokenMLCmtStart:
            {
                    z_token = "MLCmtStart";
                    break;
            }            
            case formulaLexTokenSLCmtStart:
            {
                    z_token = "SLCmtStart";
                    break;
            }            

            case formulaLexTokenSuper:
            {
                    z_token = "SUPER";
                    break;
            }
            case formulaLexTokenSwitch:
            {
                    z_token = "SWITCH";
                    break;
            }
            case formulaLexTokenSynchronized:
            {
                    z_token = "SYNCHRONIZED";
                    break;
            }
            case formulaLexTokenThis:
            {
                    z_token = "THIS";
                    break;
            }
            case formulaLexTokenThrow:
            {
                    z_token = "THROW";
                    break;
            }
            case formulaLexTokenThrows:
            {
                    z_token = "THROWS";
                    break;
            }
            case formulaLexTokenTransient:
            {
                    z_token = "TRANSIENT";
                    break;
            }
            case formulaLexTokenTry:
            {
                    z_token = "TRY";
                    break;
            }
            case formulaLexTokenVoid:
            {
                    z_token = "VOID";
                    break;
            }
            case formulaLexTokenVolatile:
            {
                    z_token = "VOLATILE";
                    break;
            }
            case formulaLexTokenWhile:
            {
                    z_token = "WHILE";
                    break;
            }
            // Operator cases begin here; And (84) returns the bare symbol "&", while the compound
            // ANDassign (114) below returns a word label.
            case formulaLexTokenAnd:
            {
                    z_token = "&";
                    break;
            }
            case formulaLexTokenANDassign:
            {
                    z_token = "ANDassign";
                    break;
            }
            case formulaLexTokenAssign:
            {
                    z_token = "=";
                    break;
            }
            case formulaLexTokenCBrack:
            {
                    z_token = "]";
                    break;
            }
            case formulaLexTokenCCurly:
            {
                    z_token = "}";
                    break;
            }
            case formulaLexTokenCParen:
            {
                    z_token = ")";
                    break;
            }
            case formulaLexTokenColon:
            {
                    z_token = ":";
                    break;
            }
            // ColonColon (81) labels as the word "COLONCOLON", though the single Colon (80) above
            // labels as ":".
            case formulaLexTokenColonColon:
            {
                    z_token = "COLONCOLON";
                    break;
            }
            case formulaLexTokenComma:
            {
                    z_token = ",";
                    break;
            }
            case formulaLexTokenDiv:
            {
                    z_token = "/";
                    break;
            }
            case formulaLexTokenDIVassign:
            {
                    z_token = "DIVassign";
                    break;
            }
            case formulaLexTokenDot:
            {
                    z_token = ".";
                    break;
            }
            case formulaLexTokenDot3:
            {
                    z_token = "DOT3";
                    break;
            }
            // EE (99) labels as "EQ", not a symbol, so in a trace it reads differently from Assign
            // (82), which gives "=".
            case formulaLexTokenEE:
            {
                    z_token = "EQ";
                    break;
            }
            case formulaLexTokenERassign:
            {
                    z_token = "ERassign";
                    break;
            }
            case formulaLexTokenGT:
            {
                    z_token = ">";
                    break;
            }
            // GTE (98) labels as "GE", while GT (93) above labels as the symbol ">".
            case formulaLexTokenGTE:
            {
                    z_token = "GE";
                    break;
            }
            case formulaLexTokenHat:
            {
                    z_token = "^";
                    break;
            }
            // LogicalAnd (102) labels as "ANDAND", so it stays distinct from And (84), which
            // labels as "&".
            case formulaLexTokenLogicalAnd:
            {
                    z_token = "ANDAND";
                    break;
            }
            case formulaLexTokenBoolNot:
            {
                    z_token = "!";
                    break;
            }
            // LS (94) and LSassign (111) label with their field-name spellings, "LS" and
            // "LSassign", rather than symbols.
            case formulaLexTokenLS:
            {
                    z_token = "LS";
                    break;
            }
            case formulaLexTokenLSassign:
            {
                    z_token = "LSassign";
                    break;
            }
            case formulaLexTokenLT:
            {
                    z_token = "<";
                    break;
            }
            // LTE (97) labels as "LE", while LT (92) above gives the symbol "<"; the pair mirrors
            // GT and GTE.
            case formulaLexTokenLTE:
            {
                    z_token = "LE";
                    break;
            }
            case formulaLexTokenMinus:
            {
                    z_token = "-";
                    break;
            }
            case formulaLexTokenMINUSassign:
            {
                    z_token = "MINUSassign";
                    break;
            }
            case formulaLexTokenMod:
            {
                    z_token = "%";
                    break;
            }
            case formulaLexTokenMODassign:
            {
                    z_token = "MODassign";
                    break;
            }
            case formulaLexTokenMULTassign:
            {
                    z_token = "MULTassign";
                    break;
            }
            // NE (100) labels as "NE" and EE (99) as "EQ", so both equality tests use word labels.
            case formulaLexTokenNE:
            {
                    z_token = "NE";
                    break;
            }
            case formulaLexTokenBitNot:
            {
                    z_token = "~";
                    break;
            }
            case formulaLexTokenSemiColon:
            {
                    z_token = ";";
                    break;
            }
            case formulaLexTokenOBrack:
            {
                    z_token = "[";
                    break;
            }
            case formulaLexTokenOCurly:
            {
                    z_token = "{";
                    break;
            }
            case formulaLexTokenOParen:
            {
                    z_token = "(";
                    break;
            }
            // Or (91) labels as "|", and LogicalOr (103) just below labels as "OROR", the same
            // split as And and LogicalAnd.
            case formulaLexTokenOr:
            {
                    z_token = "|";
                    break;
            }
            case formulaLexTokenLogicalOr:
            {
                    z_token = "OROR";
                    break;
            }
            case formulaLexTokenORassign:
            {
                    z_token = "ORassign";
                    break;
            }
            case formulaLexTokenPlus:
            {
                    z_token = "+";
                    break;
            }
            // Pointer (117) labels as the word "POINTER"; it sits between ORassign (116) and Dot3
            // (118) in the numbering.
            case formulaLexTokenPointer:
            {
                    z_token = "POINTER";
                    break;
            }
            case formulaLexTokenPLUSassign:
            {
                    z_token = "PLUSassign";
                    break;
            }
            case formulaLexTokenQMark:
            {
                    z_token = "?";
                    break;
            }
            // RS (95) labels as "RS" and RSassign (112) as "RSassign", matching the LS pair above.
            case formulaLexTokenRS:
            {
                    z_token = "RS";
                    break;
            }
            case formulaLexTokenRSassign:
            {
                    z_token = "RSassign";
                    break;
            }
            case formulaLexTokenStar:
            {
                    z_token = "*";
                    break;
            }
            // True (174), False (175) and Null (176) are handled here, away from the other keyword
            // cases, with labels in capitals.
            case formulaLexTokenTrue:
            {
                    z_token = "TRUE";
                    break;
            }
            case formulaLexTokenFalse:
            {
                    z_token = "FALSE";
                    break;
            }
            case formulaLexTokenNull:
            {
                    z_token = "NULL";
                    break;
            }
            case formulaLexTokenWHERE:
            {
                    z_token = "WHERE";
                    break;
            }
            // ZFRS (96) and ZFRSassign (113) label with their field-name spellings, "ZFRS" and
            // "ZFRSassign".
            case formulaLexTokenZFRS:
            {
                    z_token = "ZFRS";
                    break;
            }
            case formulaLexTokenZFRSassign:
            {
                    z_token = "ZFRSassign";
                    break;
            }
            // Comment-piece ids 177 to 182 follow; 177 and 178 give "MLCOMMENTliteral1" and
            // "MLCOMMENTliteral2", with the digit kept in the label.
            case formulaLexTokenMLComment1:
            {
                    z_token = "MLCOMMENTliteral1";
                    break;
            }
            case formulaLexTokenMLComment2:
            {
                    z_token = "MLCOMMENTliteral2";
                    break;
            }
            case formulaLexTokenMLCmtNewLine:
            {
                    z_token = "MLCmtNewLine";
                    break;
            }
            case formulaLexTokenMLCmtEnd:
            {
                    z_token = "MLCmtEnd";
                    break;
            }
            // SLComment1 (181) labels as "SLCOMMENTliteral", with no digit, unlike the two
            // multi-line literal pieces above.
            case formulaLexTokenSLComment1:
            {
                    z_token = "SLCOMMENTliteral";
                    break;
            }
            case formulaLexTokenSLCmtNewLine:
            {
                    z_token = "SLCmtNewLine";
                    break;
            }
            // String1 (183) labels as "STRINGliteral", not "STRING1", so the label does not match
            // its field name.
            case formulaLexTokenString1:
            {
                    z_token = "STRINGliteral";
                    break;
            }
            case formulaLexTokenStringEnd:
            {
                    z_token = "STRINGend";
                    break;
            }
            // -2 is not one of the declared constants; it is matched here as a literal and
            // labelled "%error". Both negative values lie below 0, so they cannot collide with any
            // constant declared above.
            case -2:
            {
                    z_token = "%error";
                    break;
            }
            // -1 is likewise a bare literal case and labels as "eof"; no field here names it.
            case -1:
            {
                    z_token = "eof";
                    break;
            }
            // Catches every other int, e.g. the formulaLexExpr values 0 to 3, the gap 4 to 51,
            // anything above 184, and negatives such as -3. As the last branch it needs no break,
            // and it keeps the method from returning null.
            default:
            {
                   z_token = "Token Not Found";
                 
            }
        }
        // Every path stores a string literal before this point, so the result is never null and
        // callers can print it directly.
        return z_token;
    }
}
