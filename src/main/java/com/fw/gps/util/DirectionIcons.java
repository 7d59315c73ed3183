/*
 * Turns a heading in whole degrees into one of eight 45-degree compass sectors, and returns the
 * Android resource id for that sector: a drawable, a mipmap or a string. directionIcon picks from
 * three drawable sets by a state code. markerIcon first picks by device type and then by the same
 * state grouping. courseLabel returns only a direction string. All three use the same sector edges
 * at 22.5, 67.5, …, 337.5, so an icon and its label always agree for the same heading, and
 * negative headings land in the north-west sector everywhere. The methods are static and keep no
 * state, so they can be called in any order from any thread.
 */
package com.fw.gps.util;

import com.fw.gps.pnkj.R;

/**
 * Resolves a vehicle's heading (degrees) plus its state into the matching
 * 8-way directional resource.
 */
public class DirectionIcons {

    /**
     * Direction icon for a vehicle marker/row.
     *
     * @param heading bearing in degrees (0-360); negative values give the 315 icon
     * @param state   0, 3 and 4 give the offline set, 1 the driving set, anything else the online set
     */
    public static int directionIcon(int heading, int state) {
        // Holds the chosen drawable id. In every branch of the if-chains below it is assigned
        // exactly once before the return.
        int icon;
        // States 3, 0 and 4 fall through to one shared body. No break is needed anywhere in this
        // switch because each group ends in its own return.
        switch (state) {
            case 3:
            case 0:
            case 4:
                // Heading is an int and every edge ends in .5, so no heading ever sits on an edge:
                // 22 gives offline_0 and 23 gives offline_45. The heading >= 0 guard keeps
                // negatives out of the north sector. No modulo is applied, so any value above
                // 337.5, including 400, also counts as north.
                if (heading >= 0 && heading <= 22.5 || heading > 337.5) {
                    icon = R.drawable.offline_0;
                } else if (heading > 22.5 && heading <= 67.5) {
                    // Each middle branch tests both bounds, so the branches do not depend on their
                    // order. For example, 45 fails the first test and passes 22.5 < 45 <= 67.5.
                    icon = R.drawable.offline_45;
                } else if (heading > 67.5 && heading <= 112.5) {
                    icon = R.drawable.offline_90;
                } else if (heading > 112.5 && heading <= 157.5) {
                    icon = R.drawable.offline_135;
                } else if (heading > 157.5 && heading <= 202.5) {
                    icon = R.drawable.offline_180;
                } else if (heading > 202.5 && heading <= 247.5) {
                    icon = R.drawable.offline_225;
                } else if (heading > 247.5 && heading <= 292.5) {
                    icon = R.drawable.offline_270;
                } else {
                    icon = R.drawable.offline_315;
                }
                // Returning inside the case avoids falling through into the driving set below.
                return icon;
            case 1:
                // Uses the same sector edges as the offline set. If an edge changes, it must
                // change in all three copies here, in courseLabel and in every ladder of
                // markerIcon, or icons and labels will disagree.
                if (heading >= 0 && heading <= 22.5 || heading > 337.5) {
                    icon = R.drawable.driving_0;
                } else if (heading > 22.5 && heading <= 67.5) {
                    icon = R.drawable.driving_45;
                } else if (heading > 67.5 && heading <= 112.5) {
                    icon = R.drawable.driving_90;
                } else if (heading > 112.5 && heading <= 157.5) {
                    icon = R.drawable.driving_135;
                } else if (heading > 157.5 && heading <= 202.5) {
                    icon = R.drawable.driving_180;
                } else if (heading > 202.5 && heading <= 247.5) {
                    icon = R.drawable.driving_225;
                } else if (heading > 247.5 && heading <= 292.5) {
                    // Covers 248 to 292. For example, 270 gives driving_270, and 293 moves on to
                    // the else.
                    icon = R.drawable.driving_270;
                } else {
                    // As in the offline set, this catches 293 to 337 and negative headings.
                    icon = R.drawable.driving_315;
                }
                return icon;
            default:
                // Covers state 2 and any value not listed above, negatives included, so an unknown
                // state code always shows the online set.
                if (heading >= 0 && heading <= 22.5 || heading > 337.5) {
                    icon = R.drawable.online_0;
                } else if (heading > 22.5 && heading <= 67.5) {
                    icon = R.drawable.online_45;
                } else if (heading > 67.5 && heading <= 112.5) {
                    icon = R.drawable.online_90;
                } else if (heading > 112.5 && heading <= 157.5) {
                    icon = R.drawable.online_135;
                } else if (heading > 157.5 && heading <= 202.5) {
                    icon = R.drawable.online_180;
                } else if (heading > 202.5 && heading <= 247.5) {
                    icon = R.drawable.online_225;
                } else if (heading > 247.5 && heading <= 292.5) {
                    icon = R.drawable.online_270;
                } else {
                    // Catches 293 to 337 and negative headings, matching the other two sets.
                    icon = R.drawable.online_315;
                }
                return icon;
        }
    }

    /**
     * Directional icon for map vehicle markers, chosen by device type, state
     * and heading.
     *
     * @param deviceType 4 = dc_*, 5 = m_*, 52 = man, 53 = pet, 54 = ox, 55 = sheep, 56 = horse,
     *                   anything else the generic set
     * @param heading    bearing in degrees (0-360); negative values give the north-west icon
     * @param state      0, 3 and 4 give the off set, 1 the still set, anything else the move set
     */
    public static int markerIcon(int deviceType, int heading, int state) {
        // Every inner switch below has a default, and every path through it ends in return, so
        // none of the outer cases needs a break. Removing an inner default would let an unmatched
        // state fall through into the next device type's case and return that type's icon.
        switch (deviceType) {
            case 52: // man
                // Same grouping as directionIcon: 0, 3 and 4 give off, 1 gives still, and
                // everything else gives move.
                switch (state) {
                    case 3: case 0: case 4: // off set
                        // This check must come first. Only upper bounds are tested after it, so
                        // without it -10 would pass heading <= 22.5 and come out as north instead
                        // of north-west.
                        if (heading < 0) return R.mipmap.man_off_nw;
                        // The ladder below relies on its order. Each test is reached only after
                        // all earlier ones failed, so the lower bound is implied. For example, 100
                        // fails <= 22.5 and <= 67.5, then passes <= 112.5 and gives man_off_e.
                        // Reordering these lines would change the sectors.
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.man_off_n;
                        if (heading <= 67.5) return R.mipmap.man_off_ne;
                        if (heading <= 112.5) return R.mipmap.man_off_e;
                        if (heading <= 157.5) return R.mipmap.man_off_se;
                        if (heading <= 202.5) return R.mipmap.man_off_s;
                        if (heading <= 247.5) return R.mipmap.man_off_sw;
                        if (heading <= 292.5) return R.mipmap.man_off_w;
                        // Only 293 to 337 reach here, since larger values already matched the
                        // north test above.
                        return R.mipmap.man_off_nw;
                    case 1: // still set
                        if (heading < 0) return R.mipmap.man_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.man_still_n;
                        if (heading <= 67.5) return R.mipmap.man_still_ne;
                        if (heading <= 112.5) return R.mipmap.man_still_e;
                        if (heading <= 157.5) return R.mipmap.man_still_se;
                        if (heading <= 202.5) return R.mipmap.man_still_s;
                        if (heading <= 247.5) return R.mipmap.man_still_sw;
                        if (heading <= 292.5) return R.mipmap.man_still_w;
                        return R.mipmap.man_still_nw;
                    // The case 2 label changes nothing, because default shares its body. State 2
                    // and any unlisted state both get the move set.
                    case 2: // move set
                    default:
                        if (heading < 0) return R.mipmap.man_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.man_move_n;
                        if (heading <= 67.5) return R.mipmap.man_move_ne;
                        if (heading <= 112.5) return R.mipmap.man_move_e;
                        if (heading <= 157.5) return R.mipmap.man_move_se;
                        if (heading <= 202.5) return R.mipmap.man_move_s;
                        if (heading <= 247.5) return R.mipmap.man_move_sw;
                        if (heading <= 292.5) return R.mipmap.man_move_w;
                        // Mirrors the off and still ladders. For example, state 7 with heading 300
                        // gives man_move_nw.
                        return R.mipmap.man_move_nw;
                }
            // From here on, each device type repeats the man block with its own resource family.
            // The sector tests and the state grouping are identical, so an edge change has to be
            // repeated in every block.
            case 53: // pet
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.pet_off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.pet_off_n;
                        if (heading <= 67.5) return R.mipmap.pet_off_ne;
                        if (heading <= 112.5) return R.mipmap.pet_off_e;
                        if (heading <= 157.5) return R.mipmap.pet_off_se;
                        if (heading <= 202.5) return R.mipmap.pet_off_s;
                        if (heading <= 247.5) return R.mipmap.pet_off_sw;
                        if (heading <= 292.5) return R.mipmap.pet_off_w;
                        return R.mipmap.pet_off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.pet_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.pet_still_n;
                        if (heading <= 67.5) return R.mipmap.pet_still_ne;
                        if (heading <= 112.5) return R.mipmap.pet_still_e;
                        if (heading <= 157.5) return R.mipmap.pet_still_se;
                        if (heading <= 202.5) return R.mipmap.pet_still_s;
                        if (heading <= 247.5) return R.mipmap.pet_still_sw;
                        if (heading <= 292.5) return R.mipmap.pet_still_w;
                        return R.mipmap.pet_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.pet_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.pet_move_n;
                        if (heading <= 67.5) return R.mipmap.pet_move_ne;
                        if (heading <= 112.5) return R.mipmap.pet_move_e;
                        if (heading <= 157.5) return R.mipmap.pet_move_se;
                        if (heading <= 202.5) return R.mipmap.pet_move_s;
                        if (heading <= 247.5) return R.mipmap.pet_move_sw;
                        if (heading <= 292.5) return R.mipmap.pet_move_w;
                        return R.mipmap.pet_move_nw;
                }
            // Heading 180 with state 1 gives ox_still_s: it fails every bound up to 157.5 and
            // passes <= 202.5.
            case 54: // ox
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.ox_off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.ox_off_n;
                        if (heading <= 67.5) return R.mipmap.ox_off_ne;
                        if (heading <= 112.5) return R.mipmap.ox_off_e;
                        if (heading <= 157.5) return R.mipmap.ox_off_se;
                        if (heading <= 202.5) return R.mipmap.ox_off_s;
                        if (heading <= 247.5) return R.mipmap.ox_off_sw;
                        if (heading <= 292.5) return R.mipmap.ox_off_w;
                        return R.mipmap.ox_off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.ox_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.ox_still_n;
                        if (heading <= 67.5) return R.mipmap.ox_still_ne;
                        if (heading <= 112.5) return R.mipmap.ox_still_e;
                        if (heading <= 157.5) return R.mipmap.ox_still_se;
                        if (heading <= 202.5) return R.mipmap.ox_still_s;
                        if (heading <= 247.5) return R.mipmap.ox_still_sw;
                        if (heading <= 292.5) return R.mipmap.ox_still_w;
                        return R.mipmap.ox_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.ox_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.ox_move_n;
                        if (heading <= 67.5) return R.mipmap.ox_move_ne;
                        if (heading <= 112.5) return R.mipmap.ox_move_e;
                        if (heading <= 157.5) return R.mipmap.ox_move_se;
                        if (heading <= 202.5) return R.mipmap.ox_move_s;
                        if (heading <= 247.5) return R.mipmap.ox_move_sw;
                        if (heading <= 292.5) return R.mipmap.ox_move_w;
                        return R.mipmap.ox_move_nw;
                }
            // As in the other blocks, a negative heading returns a north-west icon before any
            // upper-bound test runs.
            case 55: // sheep
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.sheep_off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.sheep_off_n;
                        if (heading <= 67.5) return R.mipmap.sheep_off_ne;
                        if (heading <= 112.5) return R.mipmap.sheep_off_e;
                        if (heading <= 157.5) return R.mipmap.sheep_off_se;
                        if (heading <= 202.5) return R.mipmap.sheep_off_s;
                        if (heading <= 247.5) return R.mipmap.sheep_off_sw;
                        if (heading <= 292.5) return R.mipmap.sheep_off_w;
                        return R.mipmap.sheep_off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.sheep_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.sheep_still_n;
                        if (heading <= 67.5) return R.mipmap.sheep_still_ne;
                        if (heading <= 112.5) return R.mipmap.sheep_still_e;
                        if (heading <= 157.5) return R.mipmap.sheep_still_se;
                        if (heading <= 202.5) return R.mipmap.sheep_still_s;
                        if (heading <= 247.5) return R.mipmap.sheep_still_sw;
                        if (heading <= 292.5) return R.mipmap.sheep_still_w;
                        return R.mipmap.sheep_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.sheep_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.sheep_move_n;
                        if (heading <= 67.5) return R.mipmap.sheep_move_ne;
                        if (heading <= 112.5) return R.mipmap.sheep_move_e;
                        if (heading <= 157.5) return R.mipmap.sheep_move_se;
                        if (heading <= 202.5) return R.mipmap.sheep_move_s;
                        if (heading <= 247.5) return R.mipmap.sheep_move_sw;
                        if (heading <= 292.5) return R.mipmap.sheep_move_w;
                        return R.mipmap.sheep_move_nw;
                }
            // The last animal block. Its inner default likewise returns on every path, so control
            // never reaches the device type 4 case below.
            case 56: // horse
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.horse_off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.horse_off_n;
                        if (heading <= 67.5) return R.mipmap.horse_off_ne;
                        if (heading <= 112.5) return R.mipmap.horse_off_e;
                        if (heading <= 157.5) return R.mipmap.horse_off_se;
                        if (heading <= 202.5) return R.mipmap.horse_off_s;
                        if (heading <= 247.5) return R.mipmap.horse_off_sw;
                        if (heading <= 292.5) return R.mipmap.horse_off_w;
                        return R.mipmap.horse_off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.horse_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.horse_still_n;
                        if (heading <= 67.5) return R.mipmap.horse_still_ne;
                        if (heading <= 112.5) return R.mipmap.horse_still_e;
                        if (heading <= 157.5) return R.mipmap.horse_still_se;
                        if (heading <= 202.5) return R.mipmap.horse_still_s;
                        if (heading <= 247.5) return R.mipmap.horse_still_sw;
                        if (heading <= 292.5) return R.mipmap.horse_still_w;
                        return R.mipmap.horse_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.horse_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.horse_move_n;
                        if (heading <= 67.5) return R.mipmap.horse_move_ne;
                        if (heading <= 112.5) return R.mipmap.horse_move_e;
                        if (heading <= 157.5) return R.mipmap.horse_move_se;
                        if (heading <= 202.5) return R.mipmap.horse_move_s;
                        if (heading <= 247.5) return R.mipmap.horse_move_sw;
                        if (heading <= 292.5) return R.mipmap.horse_move_w;
                        return R.mipmap.horse_move_nw;
                }
            // Case labels are distinct constants, so placing 4 after the 50s does not affect which
            // case matches.
            case 4: // dc set
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.dc_off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.dc_off_n;
                        if (heading <= 67.5) return R.mipmap.dc_off_ne;
                        if (heading <= 112.5) return R.mipmap.dc_off_e;
                        if (heading <= 157.5) return R.mipmap.dc_off_se;
                        if (heading <= 202.5) return R.mipmap.dc_off_s;
                        if (heading <= 247.5) return R.mipmap.dc_off_sw;
                        if (heading <= 292.5) return R.mipmap.dc_off_w;
                        return R.mipmap.dc_off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.dc_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.dc_still_n;
                        if (heading <= 67.5) return R.mipmap.dc_still_ne;
                        if (heading <= 112.5) return R.mipmap.dc_still_e;
                        if (heading <= 157.5) return R.mipmap.dc_still_se;
                        if (heading <= 202.5) return R.mipmap.dc_still_s;
                        if (heading <= 247.5) return R.mipmap.dc_still_sw;
                        if (heading <= 292.5) return R.mipmap.dc_still_w;
                        return R.mipmap.dc_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.dc_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.dc_move_n;
                        if (heading <= 67.5) return R.mipmap.dc_move_ne;
                        if (heading <= 112.5) return R.mipmap.dc_move_e;
                        if (heading <= 157.5) return R.mipmap.dc_move_se;
                        if (heading <= 202.5) return R.mipmap.dc_move_s;
                        if (heading <= 247.5) return R.mipmap.dc_move_sw;
                        if (heading <= 292.5) return R.mipmap.dc_move_w;
                        return R.mipmap.dc_move_nw;
                }
            // For this type the off set is the m_offline_* family, while still and move use
            // m_still_* and m_move_*. Keep those exact names when adding or renaming resources.
            case 5: // m_ set
                switch (state) {
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.m_offline_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.m_offline_n;
                        if (heading <= 67.5) return R.mipmap.m_offline_ne;
                        if (heading <= 112.5) return R.mipmap.m_offline_e;
                        if (heading <= 157.5) return R.mipmap.m_offline_se;
                        if (heading <= 202.5) return R.mipmap.m_offline_s;
                        if (heading <= 247.5) return R.mipmap.m_offline_sw;
                        if (heading <= 292.5) return R.mipmap.m_offline_w;
                        return R.mipmap.m_offline_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.m_still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.m_still_n;
                        if (heading <= 67.5) return R.mipmap.m_still_ne;
                        if (heading <= 112.5) return R.mipmap.m_still_e;
                        if (heading <= 157.5) return R.mipmap.m_still_se;
                        if (heading <= 202.5) return R.mipmap.m_still_s;
                        if (heading <= 247.5) return R.mipmap.m_still_sw;
                        if (heading <= 292.5) return R.mipmap.m_still_w;
                        return R.mipmap.m_still_nw;
                    case 2:
                    default:
                        if (heading < 0) return R.mipmap.m_move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.m_move_n;
                        if (heading <= 67.5) return R.mipmap.m_move_ne;
                        if (heading <= 112.5) return R.mipmap.m_move_e;
                        if (heading <= 157.5) return R.mipmap.m_move_se;
                        if (heading <= 202.5) return R.mipmap.m_move_s;
                        if (heading <= 247.5) return R.mipmap.m_move_sw;
                        if (heading <= 292.5) return R.mipmap.m_move_w;
                        return R.mipmap.m_move_nw;
                }
            // Catches every device type except 4, 5 and 52 to 56, including 0 and negatives. For
            // example, device 7, state 2 and heading 200 give move_s.
            default: // generic set
                switch (state) {
                    // Off set for the generic type, reached by states 0, 3 and 4 as in every other
                    // block.
                    case 3: case 0: case 4:
                        if (heading < 0) return R.mipmap.off_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.off_n;
                        if (heading <= 67.5) return R.mipmap.off_ne;
                        if (heading <= 112.5) return R.mipmap.off_e;
                        if (heading <= 157.5) return R.mipmap.off_se;
                        if (heading <= 202.5) return R.mipmap.off_s;
                        if (heading <= 247.5) return R.mipmap.off_sw;
                        if (heading <= 292.5) return R.mipmap.off_w;
                        return R.mipmap.off_nw;
                    case 1:
                        if (heading < 0) return R.mipmap.still_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.still_n;
                        if (heading <= 67.5) return R.mipmap.still_ne;
                        if (heading <= 112.5) return R.mipmap.still_e;
                        if (heading <= 157.5) return R.mipmap.still_se;
                        if (heading <= 202.5) return R.mipmap.still_s;
                        if (heading <= 247.5) return R.mipmap.still_sw;
                        if (heading <= 292.5) return R.mipmap.still_w;
                        return R.mipmap.still_nw;
                    case 2:
                    default:
                        // Falling off this ladder is impossible: the final return covers what is
                        // left, so the outer switch needs no trailing return.
                        if (heading < 0) return R.mipmap.move_nw;
                        if (heading <= 22.5 || heading > 337.5) return R.mipmap.move_n;
                        if (heading <= 67.5) return R.mipmap.move_ne;
                        if (heading <= 112.5) return R.mipmap.move_e;
                        if (heading <= 157.5) return R.mipmap.move_se;
                        if (heading <= 202.5) return R.mipmap.move_s;
                        if (heading <= 247.5) return R.mipmap.move_sw;
                        if (heading <= 292.5) return R.mipmap.move_w;
                        return R.mipmap.move_nw;
                }
        }
    }

    /** Cardinal direction (EN/E/ES/...) string resource for a bearing. */
    public static int courseLabel(int heading) {
        // Returns a string resource id, not text, so the caller has to resolve it. The edges match
        // directionIcon: 90 gives course_E, 337 gives course_WN and 338 gives course_N.
        if (heading >= 0 && heading <= 22.5 || heading > 337.5) {
            return R.string.course_N;
        } else if (heading > 22.5 && heading <= 67.5) {
            // The 45-degree sector uses the label course_EN. The other diagonals follow the same
            // pattern, with ES, WS and WN as the second letters.
            return R.string.course_EN;
        } else if (heading > 67.5 && heading <= 112.5) {
            return R.string.course_E;
        } else if (heading > 112.5 && heading <= 157.5) {
            return R.string.course_ES;
        } else if (heading > 157.5 && heading <= 202.5) {
            return R.string.course_S;
        } else if (heading > 202.5 && heading <= 247.5) {
            // Covers 203 to 247. For example, 225 gives course_WS.
            return R.string.course_WS;
        } else if (heading > 247.5 && heading <= 292.5) {
            return R.string.course_W;
        } else {
            // Catches 293 to 337 and any negative heading, so a negative bearing is labelled WN,
            // matching the north-west or 315 icon the other two methods return.
            return R.string.course_WN;
        }
    }
}
