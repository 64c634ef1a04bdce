package com.pelrevo;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks entries of the installed package file against expected values kept in an encrypted asset.
 * checkAssets reads the asset line by line and passes each line through decrypt, which gets its
 * key and IV from deriveKeyAndIv and concat. The decrypted fields are then compared with the CRC
 * and size of the zip entry of the same name. Every method works as a string-driven state loop,
 * and bytesToString builds each algorithm, charset, file and separator name from a byte literal.
 */
public class AssetDecryptor {

    /**
     * Assigned by the static block when the class is first initialised; it is public and
     * non-final, so any later code can overwrite it.
     */
    public static String manifestFile;

    static {
        // Each method here keeps a state string. The switch below turns that string's hash into a
        // case label, and each step writes the next state before it continues.
        String state = "";
        while (true) {
            // The selector is the state's hashCode XORed with fixed constants, so a given case is
            // reached only from the exact state text that produces its label; any other value
            // falls to default.
            switch (state.hashCode() ^ 0x3c ^ 0x22e ^ 0x57 ^ 0xb899bbd3) {
                case 966045689:
                    // The name is produced by decoding a byte literal with bytesToString, the same
                    // helper every other method here uses for its strings.
                    manifestFile = bytesToString(new byte[]{});
                    state = "";
                    continue;
                case 1018108748:
                    // This break leaves only the switch; the break after it then ends the while
                    // loop, which is the only way out of the initialiser.
                    break;
                default:
                    // An unmatched selector repeats the loop with the state unchanged, so reaching
                    // the exit depends on the state strings leading to the break case.
                    continue;
            }
            break;
        }
    }

    // Input layout: 8-byte header, 8-byte salt, then the ciphertext.
    protected static byte[] decrypt(byte[] encryptedContent)
            throws Exception {
        // These locals are declared before the loop because one state case fills each of them and
        // later cases read it: the cipher, the derived key/IV pair and the salt.
        String state = "";
        Cipher cipher = null;
        Object[] keyAndIv = null;
        byte[] salt = null;
        // The label lets the nested header loops jump straight back to the top-level dispatch with
        // continue decryption once the header comparison has chosen a branch.
        decryption:
        while (true) {
            // The dispatch works as in the other methods: the state string's hash XORed with
            // constants picks the case, and each case assigns the next state.
            switch (state.hashCode() ^ 0x214 ^ 0xa7 ^ 0x317 ^ 0x78d51ad) {
                case -1938494053:
                    // This state only forwards to another state and touches no data.
                    state = "";
                    continue;
                case -1809387761:
                    // Initialises the cipher for decryption, with the first element of the derived
                    // pair as key material and the second as the IV. The key algorithm name comes
                    // from a byte literal. A key or IV length the cipher rejects raises an
                    // exception here, which checkAssets handles on its Exception path.
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) keyAndIv[0], bytesToString(new byte[]{})),
                            new IvParameterSpec((byte[]) keyAndIv[1]));
                    state = "";
                    continue;
                case -1231098971:
                    // Decrypts everything after the first 16 bytes, the header plus the salt; a
                    // 64-byte input passes offset 16 and length 48. An input shorter than 16 bytes
                    // gives a negative length, and the call throws.
                    return cipher.doFinal(encryptedContent, 16, encryptedContent.length - 16);
                case 367195144:
                    // Bytes 8 to 15 form the salt. Arrays.copyOfRange throws if the input is
                    // shorter than 8 bytes and pads with zeros if it holds 8 to 15, so a truncated
                    // input still yields an 8-byte salt.
                    salt = Arrays.copyOfRange(encryptedContent, 8, 16);
                    state = "";
                    continue;
                case 885507492:
                    // The password bytes come from a decoded literal, encoded in a charset whose
                    // name is also decoded. The salt must already be set, so this state has to run
                    // after the salt step.
                    keyAndIv = deriveKeyAndIv(bytesToString(new byte[]{}).getBytes(bytesToString(new byte[]{})), salt);
                    state = "";
                    continue;
                case 1073655763:
                {
                    // This sub-machine tests the header. It keeps its own state string and leaves
                    // only through one of the continue decryption exits, each of which sets the
                    // top-level state first.
                    String headerState = "";
                    headerLoop:
                    while (true) {
                        switch (headerState.hashCode() ^ 0x4f8540fe) {
                            // This exit and the similar one below hand a new state to the outer
                            // loop; the header comparison decides which one runs.
                            case -2032423416:
                                state = "";
                                continue decryption;
                            case -1261869466:
                            {
                                // In the innermost loop the comparison result is stored as a state
                                // string, and the next dispatch maps that string to one of two
                                // exits that set headerState.
                                String headerCheck = "";
                                while (true) {
                                    switch (headerCheck.hashCode() ^ 0x1bfb7d4) {
                                        case -2134759408:
                                            headerCheck = "";
                                            continue;
                                        case -21367343:
                                            headerState = "";
                                            continue headerLoop;
                                        case 259499596:
                                            headerState = "";
                                            continue headerLoop;
                                        case 1674989755:
                                            // Compares the first 8 bytes with the ASCII bytes of a
                                            // decoded literal, and the ternary writes the check
                                            // state according to whether they differ. copyOfRange
                                            // pads a short input with zeros, so an input under 8
                                            // bytes is compared without an exception.
                                            headerCheck = !Arrays.equals(Arrays.copyOfRange(encryptedContent, 0, 8),
                                                    bytesToString(new byte[]{}).getBytes(StandardCharsets.US_ASCII))
                                                    ? ""
                                                    : "";
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                            }
                            case -582287842:
                                state = "";
                                continue decryption;
                            case 1595717778:
                                headerState = "";
                                continue;
                            default:
                                continue;
                        }
                    }
                }
                case 1317931670:
                    state = "";
                    continue;
                case 1464020059:
                    // Creates the cipher from a transformation name decoded from a byte literal;
                    // an unknown name makes getInstance throw. The cipher must exist before the
                    // init state runs, because init calls a method on it.
                    cipher = Cipher.getInstance(bytesToString(new byte[]{}));
                    state = "";
                    continue;
                case 1747496895:
                    state = "";
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Turns a byte array into text with the platform default charset through new String(bytes). A
     * null array throws NullPointerException. The loop ends only through the return case.
     */
    public static String bytesToString(byte[] bytes) {
        String state = "";
        while (true) {
            switch (state.hashCode() ^ 0x23d ^ 0x1db ^ 0x254 ^ 0xca6831d3) {
                case -557295742:
                    state = "";
                    continue;
                case 674917196:
                    return new String(bytes);
                default:
                    continue;
            }
        }
    }

    // Reads Base64 lines from an asset, decrypts each into entry name, CRC and optional size,
    // and compares them with the matching entry of the installed package.
    public static void checkAssets(Context context) {
        // The outer try sends any Throwable to sneakyThrow, so checked exceptions escape without a
        // throws clause. Inside, labelled blocks sort the outcomes. An Exception prints its trace,
        // and then the thread never proceeds. Other failures close the reader when one is recorded
        // and are rethrown. Reaching the end of input closes the reader and returns.
        try {
            // Set from openedReader only just before a jump to the close-and-rethrow code, so that
            // code knows whether there is a reader to close; it stays null if opening the asset
            // failed.
            BufferedReader reader = null;
            // Holds the Throwable that the close-and-rethrow code after rethrowBlock throws once
            // it has closed any recorded reader.
            Throwable failure;
            rethrowBlock:
            {
                failureBlock:
                {
                    // Holds the Exception from the open, line or entry steps. It is read after
                    // errorBlock, where its trace is printed and the thread never proceeds.
                    Exception error;
                    errorBlock:
                    {
                        BufferedReader openedReader;
                        try {
                            try {
                                // Opens an asset whose name is decoded from a byte literal and
                                // reads it as text with InputStreamReader's default charset. A
                                // missing asset throws IOException, which takes the Exception
                                // path.
                                openedReader = new BufferedReader(new InputStreamReader(context.getAssets()
                                        .open(bytesToString(new byte[]{}))));
                            } catch (Exception caught) {
                                error = caught;
                                break errorBlock;
                            }
                        } catch (Throwable caught) {
                            failure = caught;
                            break failureBlock;
                        }
                        lines:
                        while (true) {
                            endOfInput:
                            {
                                lineFailed:
                                {
                                    String[] fields;
                                    try {
                                        try {
                                            // readLine returns null at the end of input, and the
                                            // sub-machine below tests that value before any
                                            // decoding happens.
                                            String line = openedReader.readLine();
                                            String lineState = "";
                                            lineLoop:
                                            while (true) {
                                                // Dispatches the per-line steps. The break after the
                                                // switch leaves this loop once fields is assigned,
                                                // and break endOfInput skips straight to closing the
                                                // reader.
                                                switch (lineState.hashCode() ^ 0x11cd7229) {
                                                    case -1346685985:
                                                        // Base64-decodes the line with default flags,
                                                        // decrypts it and turns the plaintext into text with
                                                        // the platform charset before splitting.
                                                        // String.split treats the decoded separator as a
                                                        // regular expression and drops trailing empty
                                                        // fields. Invalid Base64 makes decode throw
                                                        // IllegalArgumentException, which takes the
                                                        // Exception path.
                                                        fields = new String(decrypt(Base64.decode(line, 0)))
                                                                .split(bytesToString(new byte[]{}));
                                                        break;
                                                    case -1043226192:
                                                    {
                                                        String lineCheck = "";
                                                        while (true) {
                                                            switch (lineCheck.hashCode() ^ 0x83b65d3e) {
                                                                case -560579973:
                                                                    lineState = "";
                                                                    continue lineLoop;
                                                                case -553513049:
                                                                    lineState = "";
                                                                    continue lineLoop;
                                                                case -407452079:
                                                                    // Tests for the end of input; the stored result
                                                                    // decides whether the line state goes on to decoding
                                                                    // or to the end-of-input exit.
                                                                    lineCheck = line != null
                                                                            ? ""
                                                                            : "";
                                                                    continue;
                                                                case 171482588:
                                                                    lineCheck = "";
                                                                    continue;
                                                                default:
                                                                    continue;
                                                            }
                                                        }
                                                    }
                                                    case -14667219:
                                                        // Leaves the per-line blocks without touching any
                                                        // entry; control resumes at the close of
                                                        // openedReader and a normal return.
                                                        break endOfInput;
                                                    case 1788617578:
                                                        lineState = "";
                                                        continue;
                                                    default:
                                                        continue;
                                                }
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            // An exception while reading or decoding records the
                                            // error and the reader. The unlabelled break ends the
                                            // lines loop, so control falls to the print handler
                                            // after errorBlock.
                                            error = caught;
                                            reader = openedReader;
                                            break;
                                        } catch (Throwable caught) {
                                            // A Throwable that is not an Exception leaves
                                            // lineFailed, whose exit records the reader and jumps
                                            // to the close-and-rethrow code.
                                            failure = caught;
                                            break lineFailed;
                                        }
                                    } catch (Throwable caught) {
                                        failure = caught;
                                        break failureBlock;
                                    }
                                    // fields[0] is the entry path inside the package file and
                                    // fields[1] the expected CRC text. These reads sit outside the
                                    // per-line handlers, so a line with a single field throws
                                    // ArrayIndexOutOfBoundsException straight to the outer catch
                                    // and sneakyThrow.
                                    String entryName = fields[0];
                                    String crcField = fields[1];
                                    // Null when the line has no third field, otherwise fields[2].
                                    // The size comparison further down sits in a sub-machine that
                                    // also tests fields.length > 2.
                                    String sizeField;
                                    sizeLookup:
                                    {
                                        try {
                                            String sizeState = "";
                                            sizeStateLoop:
                                            while (true) {
                                                switch (sizeState.hashCode() ^ 0xb9388ff3) {
                                                    case -1961519675:
                                                        sizeField = null;
                                                        // With no size, break sizeLookup jumps past the
                                                        // fields[2] read, so the array is not indexed past
                                                        // its end.
                                                        break sizeLookup;
                                                    case -1352914709:
                                                        sizeState = "";
                                                        continue;
                                                    case -1286609504:
                                                    {
                                                        String sizeCheck = "";
                                                        while (true) {
                                                            switch (sizeCheck.hashCode() ^ 0xe7645bda) {
                                                                case -1223777746:
                                                                    sizeState = "";
                                                                    continue sizeStateLoop;
                                                                case -127143185:
                                                                    sizeState = "";
                                                                    continue sizeStateLoop;
                                                                case -46018942:
                                                                    sizeCheck = "";
                                                                    continue;
                                                                case 748318602:
                                                                    // Decides whether the line carries a third field;
                                                                    // the result steers this loop either to the null
                                                                    // case or out to the fields[2] read.
                                                                    sizeCheck = fields.length > 2
                                                                            ? ""
                                                                            : "";
                                                                    continue;
                                                                default:
                                                                    continue;
                                                            }
                                                        }
                                                    }
                                                    case 787715759:
                                                        // This break and the one after the switch leave
                                                        // sizeStateLoop normally, so execution continues at
                                                        // the fields[2] assignment.
                                                        break;
                                                    default:
                                                        continue;
                                                }
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            error = caught;
                                            reader = openedReader;
                                            break;
                                        } catch (Throwable caught) {
                                            failure = caught;
                                            break lineFailed;
                                        }
                                        // Runs only when the loop exits by break rather than by
                                        // break sizeLookup; the third field is the expected size
                                        // as decimal text.
                                        sizeField = fields[2];
                                    }
                                    try {
                                        ZipEntry entry;
                                        // Opens the installed package file as a zip and looks up
                                        // the entry by its stored name. try-with-resources closes
                                        // the archive before the checks, and the ZipEntry still
                                        // holds its name, CRC and size. getEntry returns null for
                                        // an unknown name, and the first getName call below then
                                        // throws NullPointerException on the Exception path.
                                        try (ZipFile zip = new ZipFile(context.getPackageCodePath())) {
                                            entry = zip.getEntry(entryName);
                                        }
                                        String entryState = "";
                                        entryLoop:
                                        while (true) {
                                            // In the entry sub-machine each nested level tests one
                                            // property. It then either moves to another state,
                                            // skips to the next line with continue lines, or stops
                                            // in an endless loop.
                                            switch (entryState.hashCode() ^ 0x5848a5c0) {
                                                case -1389949755:
                                                {
                                                    String entryNameCheck = "";
                                                    while (true) {
                                                        switch (entryNameCheck.hashCode() ^ 0x17f86720) {
                                                            case 961959786:
                                                                entryNameCheck = "";
                                                                continue;
                                                            case 983735930:
                                                                entryState = "";
                                                                continue entryLoop;
                                                            case 1142604558:
                                                                entryState = "";
                                                                continue entryLoop;
                                                            case 1301268698:
                                                                // Tests whether the entry name contains a decoded
                                                                // literal; the negated result selects the next entry
                                                                // state.
                                                                entryNameCheck = !entry.getName()
                                                                        .contains(bytesToString(new byte[]{}))
                                                                        ? ""
                                                                        : "";
                                                                continue;
                                                            default:
                                                                continue;
                                                        }
                                                    }
                                                }
                                                case 601558767:
                                                    // Ends the checks for this line and reads the next
                                                    // one.
                                                    continue lines;
                                                case 868873831:
                                                {
                                                    String nameState = "";
                                                    nameLoop:
                                                    while (true) {
                                                        switch (nameState.hashCode() ^ 0x166fe6e4) {
                                                            case -1989629029:
                                                                nameState = "";
                                                                continue;
                                                            case -771849437:
                                                            {
                                                                String nameCheck = "";
                                                                while (true) {
                                                                    switch (nameCheck.hashCode() ^ 0xbeddfbf3) {
                                                                        case -1926565055:
                                                                            // Runs the same name-containment test as the entry
                                                                            // level; its result selects the next name state.
                                                                            nameCheck = !entry.getName()
                                                                                    .contains(bytesToString(new byte[]{}))
                                                                                    ? ""
                                                                                    : "";
                                                                            continue;
                                                                        case -1162252198:
                                                                            nameState = "";
                                                                            continue nameLoop;
                                                                        case -11583922:
                                                                            nameCheck = "";
                                                                            continue;
                                                                        case 1843352267:
                                                                            nameState = "";
                                                                            continue nameLoop;
                                                                        default:
                                                                            continue;
                                                                    }
                                                                }
                                                            }
                                                            case 976538322:
                                                                // Ends the checks for this line and reads the next
                                                                // one.
                                                                continue lines;
                                                            case 1761371782:
                                                            {
                                                                // The match sub-machine nests the verify stage,
                                                                // which in turn holds the CRC and size comparisons.
                                                                String matchState = "";
                                                                matchLoop:
                                                                while (true) {
                                                                    switch (matchState.hashCode() ^ 0xad081903) {
                                                                        case -1700899133:
                                                                            matchState = "";
                                                                            continue;
                                                                        case -1141453831:
                                                                        {
                                                                            String verifyState = "";
                                                                            verifyLoop:
                                                                            while (true) {
                                                                                switch (verifyState.hashCode() ^ 0x23806b60) {
                                                                                    case -436307576:
                                                                                    {
                                                                                        String verifyNameCheck = "";
                                                                                        while (true) {
                                                                                            switch (verifyNameCheck.hashCode() ^ 0xe9cac032) {
                                                                                                case -1197932036:
                                                                                                    verifyNameCheck = "";
                                                                                                    continue;
                                                                                                case 11714990:
                                                                                                    // Tests the name without negation; the result
                                                                                                    // selects the next verify state.
                                                                                                    verifyNameCheck = entry.getName().contains(bytesToString(new byte[]{}))
                                                                                                            ? ""
                                                                                                            : "";
                                                                                                    continue;
                                                                                                case 444333414:
                                                                                                    verifyState = "";
                                                                                                    continue verifyLoop;
                                                                                                case 1358981555:
                                                                                                    verifyState = "";
                                                                                                    continue verifyLoop;
                                                                                                default:
                                                                                                    continue;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    case 276357158:
                                                                                        verifyState = "";
                                                                                        continue;
                                                                                    case 734513085:
                                                                                    {
                                                                                        // The CRC sub-machine compares the stored CRC text
                                                                                        // and holds the size stage as one of its cases.
                                                                                        String crcState = "";
                                                                                        crcLoop:
                                                                                        while (true) {
                                                                                            switch (crcState.hashCode() ^ 0x639c2988) {
                                                                                                // In the size sub-machine one branch tests for a
                                                                                                // third field, another compares the size, and
                                                                                                // continue lines ends the line.
                                                                                                case -1214094793:
                                                                                                {
                                                                                                    String sizeMatchState = "";
                                                                                                    sizeMatchLoop:
                                                                                                    while (true) {
                                                                                                        switch (sizeMatchState.hashCode() ^ 0x9515216f) {
                                                                                                            case -808866300:
                                                                                                                // Moves on to the next asset line.
                                                                                                                continue lines;
                                                                                                            case -632145678:
                                                                                                            {
                                                                                                                String sizeCompareState = "";
                                                                                                                sizeCompareLoop:
                                                                                                                while (true) {
                                                                                                                    switch (sizeCompareState.hashCode() ^ 0x3bec7378) {
                                                                                                                        case -686755712:
                                                                                                                        {
                                                                                                                            String sizeCompareCheck = "";
                                                                                                                            while (true) {
                                                                                                                                switch (sizeCompareCheck.hashCode() ^ 0x6ccc769) {
                                                                                                                                    case -1347930955:
                                                                                                                                        sizeCompareState = "";
                                                                                                                                        continue sizeCompareLoop;
                                                                                                                                    case -1111868995:
                                                                                                                                        sizeCompareState = "";
                                                                                                                                        continue sizeCompareLoop;
                                                                                                                                    case 319562708:
                                                                                                                                        sizeCompareCheck = "";
                                                                                                                                        continue;
                                                                                                                                    case 825061669:
                                                                                                                                        // ZipEntry.getSize gives the uncompressed size, or
                                                                                                                                        // -1 if unknown, written here in decimal: a
                                                                                                                                        // 1234-byte entry gives "1234". contains is a
                                                                                                                                        // substring test, so the field does not have to
                                                                                                                                        // equal the number exactly.
                                                                                                                                        sizeCompareCheck = sizeField.contains(Long.toString(entry.getSize()))
                                                                                                                                                ? ""
                                                                                                                                                : "";
                                                                                                                                        continue;
                                                                                                                                    default:
                                                                                                                                        continue;
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                        case -514958886:
                                                                                                                            continue lines;
                                                                                                                        case -223092873:
                                                                                                                            sizeCompareState = "";
                                                                                                                            continue;
                                                                                                                        case 1387571376:
                                                                                                                            // println(Object) prints the array's type-and-hash
                                                                                                                            // text. The empty loop then holds this thread
                                                                                                                            // forever, so checkAssets does not return from this
                                                                                                                            // case.
                                                                                                                            System.out.println(new byte[]{});
                                                                                                                            while (true) {
                                                                                                                            }
                                                                                                                        default:
                                                                                                                            continue;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                            case 1170894102:
                                                                                                            {
                                                                                                                String hasSizeCheck = "";
                                                                                                                while (true) {
                                                                                                                    switch (hasSizeCheck.hashCode() ^ 0x877a8909) {
                                                                                                                        case -2082554434:
                                                                                                                            sizeMatchState = "";
                                                                                                                            continue sizeMatchLoop;
                                                                                                                        case 244869729:
                                                                                                                            // Tests for a third field again. sizeField is null
                                                                                                                            // without one, and the contains call in the size
                                                                                                                            // comparison would throw NullPointerException on it.
                                                                                                                            hasSizeCheck = fields.length > 2
                                                                                                                                    ? ""
                                                                                                                                    : "";
                                                                                                                            continue;
                                                                                                                        case 1077399086:
                                                                                                                            sizeMatchState = "";
                                                                                                                            continue sizeMatchLoop;
                                                                                                                        case 1583461483:
                                                                                                                            hasSizeCheck = "";
                                                                                                                            continue;
                                                                                                                        default:
                                                                                                                            continue;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                            case 1743815889:
                                                                                                                sizeMatchState = "";
                                                                                                                continue;
                                                                                                            default:
                                                                                                                continue;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                                case 790119307:
                                                                                                    crcState = "";
                                                                                                    continue;
                                                                                                case 1523027656:
                                                                                                {
                                                                                                    String crcCheck = "";
                                                                                                    while (true) {
                                                                                                        switch (crcCheck.hashCode() ^ 0x5c86a847) {
                                                                                                            case -254658347:
                                                                                                                crcState = "";
                                                                                                                continue crcLoop;
                                                                                                            case 362618192:
                                                                                                                // Writes the entry CRC as uppercase hexadecimal
                                                                                                                // without leading zeros, so a CRC of 0x0A1B2C3D
                                                                                                                // becomes "A1B2C3D". Because contains is a substring
                                                                                                                // test, a stored field padded to "0A1B2C3D" still
                                                                                                                // matches.
                                                                                                                crcCheck = crcField.contains(Long.toHexString(entry.getCrc())
                                                                                                                        .toUpperCase())
                                                                                                                        ? ""
                                                                                                                        : "";
                                                                                                                continue;
                                                                                                            case 1511291256:
                                                                                                                crcState = "";
                                                                                                                continue crcLoop;
                                                                                                            case 2110804268:
                                                                                                                crcCheck = "";
                                                                                                                continue;
                                                                                                            default:
                                                                                                                continue;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                                case 2021004389:
                                                                                                    // In the CRC comparison's final case a decoded
                                                                                                    // literal is printed, and then the thread spins
                                                                                                    // forever and the caller stays blocked.
                                                                                                    System.out.println(bytesToString(new byte[]{}));
                                                                                                    while (true) {
                                                                                                    }
                                                                                                default:
                                                                                                    continue;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    case 751994213:
                                                                                        // Ends this line's checks and reads the next line.
                                                                                        continue lines;
                                                                                    default:
                                                                                        continue;
                                                                                }
                                                                            }
                                                                        }
                                                                        case 257315209:
                                                                            // Ends this line's checks and reads the next line.
                                                                            continue lines;
                                                                        case 2126044397:
                                                                        {
                                                                            String matchNameCheck = "";
                                                                            while (true) {
                                                                                switch (matchNameCheck.hashCode() ^ 0x2c83fef6) {
                                                                                    case -1496271721:
                                                                                        matchState = "";
                                                                                        continue matchLoop;
                                                                                    case -1467879288:
                                                                                        matchState = "";
                                                                                        continue matchLoop;
                                                                                    case -1449480155:
                                                                                        // Runs the same negated name test at the match
                                                                                        // level; its result selects the next match state.
                                                                                        matchNameCheck = !entry.getName()
                                                                                                .contains(bytesToString(new byte[]{}))
                                                                                                ? ""
                                                                                                : "";
                                                                                        continue;
                                                                                    case 228749489:
                                                                                        matchNameCheck = "";
                                                                                        continue;
                                                                                    default:
                                                                                        continue;
                                                                                }
                                                                            }
                                                                        }
                                                                        default:
                                                                            continue;
                                                                    }
                                                                }
                                                            }
                                                            default:
                                                                continue;
                                                        }
                                                    }
                                                }
                                                case 945077311:
                                                    entryState = "";
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    } catch (Exception caught) {
                                        // Any Exception during the zip lookup or the comparisons
                                        // records the error, for example a missing package file or
                                        // a null entry. The break ends the lines loop and leads to
                                        // the print handler.
                                        error = caught;
                                        reader = openedReader;
                                        break;
                                    } catch (Throwable caught) {
                                        // A Throwable that is not an Exception falls through to
                                        // the lineFailed exit, which records the reader and jumps
                                        // to close-and-rethrow.
                                        failure = caught;
                                    }
                                }
                                // This is the shared exit of lineFailed. The reader is recorded
                                // here so the close loop after rethrowBlock can close it before it
                                // throws failure.
                                reader = openedReader;
                                break rethrowBlock;
                            }
                            // At the end of input the asset reader is closed and the method
                            // returns normally. A failing close prints its trace and then loops
                            // forever instead of returning.
                            try {
                                openedReader.close();
                                return;
                            } catch (IOException caught) {
                                caught.printStackTrace();
                                while (true) {
                                }
                            }
                        }
                    }
                    // This handler serves every Exception path: it prints the stack trace, and
                    // then the empty loop keeps the thread here. If printing itself throws, that
                    // throwable becomes the failure to rethrow.
                    try {
                        error.printStackTrace();
                    } catch (Throwable caught) {
                        failure = caught;
                        break failureBlock;
                    }
                    while (true) {
                    }
                }
            }
            // The close-and-rethrow path closes reader when one was recorded and then throws
            // failure. An error while closing prints its trace and spins instead of rethrowing.
            String closeState = "";
            closeLoop:
            while (true) {
                switch (closeState.hashCode() ^ 0xdd9aab9a) {
                    case -1963178880:
                        closeState = "";
                        continue;
                    case -1534814106:
                        try {
                            reader.close();
                            break;
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                            while (true) {
                            }
                        }
                    case -932790676:
                    {
                        String readerCheck = "";
                        while (true) {
                            switch (readerCheck.hashCode() ^ 0x9ab956f2) {
                                case -1021059435:
                                    readerCheck = "";
                                    continue;
                                case -270894882:
                                    closeState = "";
                                    continue closeLoop;
                                case 499577896:
                                    // reader is null when the failure came from opening the asset;
                                    // the result chooses between the close case and going straight
                                    // to the throw.
                                    readerCheck = reader != null
                                            ? ""
                                            : "";
                                    continue;
                                case 1278674463:
                                    closeState = "";
                                    continue closeLoop;
                                default:
                                    continue;
                            }
                        }
                    }
                    case 1955877274:
                        break;
                    default:
                        continue;
                }
                // Reached once the switch breaks out, with or without a close; the Throwable then
                // leaves through the outer catch and sneakyThrow.
                throw failure;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws every time, so no value is ever returned here; the throw keyword
            // only marks this path as ending in a throw.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new array holding a followed by b: for a of 3 bytes and b of 2, the result has 5
     * bytes with b starting at index 3. A null argument throws NullPointerException, and lengths
     * whose sum overflows int throw NegativeArraySizeException.
     */
    protected static byte[] concat(byte[] a, byte[] b) {
        byte[] result = null;
        String state = "";
        while (true) {
            switch (state.hashCode() ^ 0x106 ^ 0x1e0 ^ 0x132 ^ 0x5d5713cc) {
                case -727438358:
                    state = "";
                    continue;
                case -647084773:
                    return result;
                case 471139683:
                    state = "";
                    continue;
                case 1198257194:
                    // Copies a to the front of the result.
                    System.arraycopy(a, 0, result, 0, a.length);
                    state = "";
                    continue;
                case 1702861529:
                    // Copies b to offset a.length, right after the bytes of a.
                    System.arraycopy(b, 0, result, a.length, b.length);
                    state = "";
                    continue;
                case 1920572104:
                    // The result must be allocated before either copy state runs, because both
                    // copies write into it.
                    result = new byte[a.length + b.length];
                    state = "";
                    continue;
                default:
                    continue;
            }
        }
    }

    // Chains digests of (previous block + password + salt); the first 32 bytes are the key, the next 16 the IV.
    protected static Object[] deriveKeyAndIv(byte[] password, byte[] salt) throws Exception {
        // All working values live outside the loop so that state cases can pass them on to one
        // another: the digest, password+salt, the growing result, and the current and previous
        // blocks.
        MessageDigest md = null;
        byte[] concatenated = null;
        byte[] initialResult = null;
        byte[] initialBlock = null;
        byte[] block = null;
        byte[] extended = null;
        int nextCount = 0;
        byte[] result = null;
        byte[] previousBlock = null;
        int count = 0;
        String state = "";
        derivation:
        while (true) {
            switch (state.hashCode() ^ 0x2f5 ^ 0x360 ^ 0x319 ^ 0x3ab6a638) {
                case -1868982469:
                    state = "";
                    // Accumulates: result becomes the earlier output with the newest block
                    // appended.
                    result = extended;
                    continue;
                case -1786457265:
                    // The first block is hashed with an empty predecessor, so round one digests
                    // password+salt alone.
                    initialBlock = new byte[0];
                    state = "";
                    continue;
                case -1753795568:
                    state = "";
                    // The round counter starts at zero before any block is produced.
                    count = 0;
                    continue;
                case -1618658188:
                    // One round digests the previous block followed by password+salt. With a
                    // 32-byte digest, round one hashes p+s bytes and each later round hashes
                    // 32+p+s bytes.
                    block = md.digest(concat(previousBlock, concatenated));
                    state = "";
                    continue;
                case -1568790008:
                    initialResult = new byte[0];
                    state = "";
                    continue;
                case -1468468422:
                    // The digest algorithm name is decoded from a byte literal; an unsupported
                    // name makes getInstance throw NoSuchAlgorithmException.
                    md = MessageDigest.getInstance(bytesToString(new byte[]{}));
                    state = "";
                    continue;
                case -966880354:
                    state = "";
                    // count advances through nextCount in two states, so the round test sees the
                    // new value only after both have run.
                    count = nextCount;
                    continue;
                case -926134748:
                    nextCount = count + 1;
                    state = "";
                    continue;
                case -920029138:
                    state = "";
                    continue;
                case -907608831:
                    state = "";
                    // result starts as an empty array before any round is appended to it.
                    result = initialResult;
                    continue;
                case -747220141:
                    state = "";
                    // The block just produced becomes the prefix of the next round's input.
                    previousBlock = block;
                    continue;
                case -452038666:
                {
                    String roundState = "";
                    roundLoop:
                    while (true) {
                        switch (roundState.hashCode() ^ 0x203b4f5d) {
                            case -1547773967:
                                state = "";
                                continue derivation;
                            case -251555974:
                                roundState = "";
                                continue;
                            case -156030644:
                            {
                                String roundCheck = "";
                                while (true) {
                                    switch (roundCheck.hashCode() ^ 0xb41292e1) {
                                        case -1764116943:
                                            roundState = "";
                                            continue roundLoop;
                                        case -1250428694:
                                            roundCheck = "";
                                            continue;
                                        case -43010162:
                                            roundState = "";
                                            continue roundLoop;
                                        case 1665242814:
                                            // While count is below 3 the loop produces another
                                            // block. Three rounds of a 32-byte digest give 96
                                            // bytes, and a 16-byte digest gives exactly 48, the
                                            // number of bytes the return case reads.
                                            roundCheck = count < 3
                                                    ? ""
                                                    : "";
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                            }
                            case 2099320724:
                                state = "";
                                continue derivation;
                            default:
                                continue;
                        }
                    }
                }
                case 322954937:
                    state = "";
                    previousBlock = initialBlock;
                    continue;
                case 358841069:
                    // Splits the accumulated bytes into bytes 0 to 31 as the key and 32 to 47 as
                    // the IV; anything past 48 is dropped. With fewer than 32 bytes the IV copy
                    // throws, and shorter arrays are otherwise padded with zeros by copyOfRange.
                    return new Object[]{Arrays.copyOfRange(result, 0, 32), Arrays.copyOfRange(result, 32, 48)};
                case 734671932:
                    state = "";
                    continue;
                case 1168904078:
                    // Appends the new block to result through concat, which allocates a fresh
                    // array each round.
                    extended = concat(result, block);
                    state = "";
                    continue;
                case 1422684013:
                    // password+salt is computed once and reused unchanged in every round.
                    concatenated = concat(password, salt);
                    state = "";
                    continue;
                case 1522725790:
                    state = "";
                    continue;
                case 2044620880:
                    state = "";
                    continue;
                default:
                    continue;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked. At the call site T is inferred as RuntimeException, so a
        // checked throwable leaves without a throws clause. The declared return type lets callers
        // write throw sneakyThrow(x), although the method never returns.
        throw (T) thrown;
    }

}
