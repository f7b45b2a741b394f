/*
 * Turns a numeric payment error code into the id of an Android string resource for the user. One
 * when expression does the lookup and no state is kept, so each call stands alone. Many codes map
 * to a resource named after the code itself, a few codes share one resource, and any code not
 * listed gets the same resource as 437. The result is a resource id, not text, so callers still
 * have to resolve it through a Context or Resources before showing it.
 */
package com.mivitra.lib.ui.payment

import com.mivitra.lib.R

/**
 * Holds no fields, so calls do not depend on one another or on the order they are made in.
 */
object ErrorCode {
    @JvmStatic
    fun getErrorCode(errorCodeValue: Int): Int {
        // Branches are tried in source order and the first match wins. Each listed value appears
        // only once, so the order has no effect on the result, but a value added a second time
        // would leave the later branch unreachable.
        when (errorCodeValue) {
            // Values are matched exactly and there are no ranges. A neighbouring code such as 423
            // is not listed, so it goes to the fallback.
            421 -> return R.string.error_card_number_invalid
            422 -> return R.string.error_exp_date_invalid_format
            429 -> return R.string.error_postal_code_invalid
            430 -> return R.string.error_AVS_not_match
            431 -> return R.string.error_AVS_not_verified
            432 -> return R.string.error_cvv_invalid
            433 -> return R.string.error_cvv_not_match
            434 -> return R.string.error_cvv_not_verify
            435 -> return R.string.error_cvv_not_participate
            436 -> return R.string.error_436
            // 437 returns the same resource as the else fallback, so the returned id cannot tell a
            // 437 apart from an unlisted code.
            437 -> return R.string.error_stripe_add_card
            438 -> return R.string.error_438
            439 -> return R.string.error_439
            441 -> return R.string.error_441
            442 -> return R.string.error_442
            443 -> return R.string.error_443
            445 -> return R.string.error_445
            446 -> return R.string.error_446
            447 -> return R.string.error_447
            448 -> return R.string.error_448
            // 449 shares error_payment_fail with 418, which appears further down.
            449 -> return R.string.error_payment_fail
            454 -> return R.string.error_454
            455 -> return R.string.error_455
            465 -> return R.string.error_acc_removed
            // Two codes share one branch: 466 and 467 both return error_cancel_pay_express.
            466, 467 -> return R.string.error_cancel_pay_express
            468 -> return R.string.error_468
            469 -> return R.string.error_469
            470 -> return R.string.error_470
            471 -> return R.string.error_471
            472 -> return R.string.error_472
            474 -> return R.string.error_474
            475 -> return R.string.error_475
            476 -> return R.string.error_476
            481 -> return R.string.error_481
            482 -> return R.string.error_482
            483 -> return R.string.error_483
            491 -> return R.string.error_491
            492 -> return R.string.error_492
            493 -> return R.string.error_493
            494 -> return R.string.error_494
            495 -> return R.string.error_495
            496 -> return R.string.error_496
            497 -> return R.string.error_497
            498 -> return R.string.error_498
            499 -> return R.string.error_499
            512 -> return R.string.error_512
            513 -> return R.string.error_513
            // Five-digit codes in the 81xxx and 91xxx ranges appear here and again in a second
            // block further down. Both blocks are in the same when, so a new code can go in either
            // one, as long as it is not added twice.
            81534 -> return R.string.error_81534
            81535 -> return R.string.error_81535
            81536 -> return R.string.error_81536
            81706 -> return R.string.error_81706
            81707 -> return R.string.error_81707
            81709 -> return R.string.error_81709
            81710 -> return R.string.error_81710
            81714 -> return R.string.error_81714
            81715 -> return R.string.error_81715
            81716 -> return R.string.error_81716
            81717 -> return R.string.error_81717
            81718 -> return R.string.error_81718
            91513 -> return R.string.error_91513
            91514 -> return R.string.error_91514
            91517 -> return R.string.error_91517
            91518 -> return R.string.error_91518
            91551 -> return R.string.error_91551
            91552 -> return R.string.error_91552
            91553 -> return R.string.error_91553
            91554 -> return R.string.error_91554
            91555 -> return R.string.error_91555
            91556 -> return R.string.error_91556
            91557 -> return R.string.error_91557
            91564 -> return R.string.error_91564
            91565 -> return R.string.error_91565
            91722 -> return R.string.error_91722
            91723 -> return R.string.error_91723
            // The codes from here on are not in numeric order with those above. Their position has
            // no effect on the lookup because every value is distinct.
            415 -> return R.string.error_415
            418 -> return R.string.error_payment_fail
            463 -> return R.string.error_sms_code_wrong
            555 -> return R.string.error_555
            // From 2000 to 2058 every code is listed with no gaps, and each returns the resource
            // whose name carries the same number.
            2000 -> return R.string.error_2000
            2001 -> return R.string.error_2001
            2002 -> return R.string.error_2002
            2003 -> return R.string.error_2003
            2004 -> return R.string.error_2004
            2005 -> return R.string.error_2005
            2006 -> return R.string.error_2006
            2007 -> return R.string.error_2007
            2008 -> return R.string.error_2008
            2009 -> return R.string.error_2009
            2010 -> return R.string.error_2010
            2011 -> return R.string.error_2011
            2012 -> return R.string.error_2012
            2013 -> return R.string.error_2013
            2014 -> return R.string.error_2014
            2015 -> return R.string.error_2015
            2016 -> return R.string.error_2016
            2017 -> return R.string.error_2017
            2018 -> return R.string.error_2018
            2019 -> return R.string.error_2019
            2020 -> return R.string.error_2020
            2021 -> return R.string.error_2021
            2022 -> return R.string.error_2022
            2023 -> return R.string.error_2023
            2024 -> return R.string.error_2024
            2025 -> return R.string.error_2025
            2026 -> return R.string.error_2026
            2027 -> return R.string.error_2027
            2028 -> return R.string.error_2028
            2029 -> return R.string.error_2029
            2030 -> return R.string.error_2030
            2031 -> return R.string.error_2031
            2032 -> return R.string.error_2032
            2033 -> return R.string.error_2033
            2034 -> return R.string.error_2034
            2035 -> return R.string.error_2035
            2036 -> return R.string.error_2036
            2037 -> return R.string.error_2037
            2038 -> return R.string.error_2038
            2039 -> return R.string.error_2039
            2040 -> return R.string.error_2040
            2041 -> return R.string.error_2041
            2042 -> return R.string.error_2042
            2043 -> return R.string.error_2043
            2044 -> return R.string.error_2044
            2045 -> return R.string.error_2045
            2046 -> return R.string.error_2046
            2047 -> return R.string.error_2047
            2048 -> return R.string.error_2048
            2049 -> return R.string.error_2049
            2050 -> return R.string.error_2050
            2051 -> return R.string.error_2051
            2052 -> return R.string.error_2052
            2053 -> return R.string.error_2053
            2054 -> return R.string.error_2054
            2055 -> return R.string.error_2055
            2056 -> return R.string.error_2056
            2057 -> return R.string.error_2057
            2058 -> return R.string.error_2058
            // Values between 2058 and 2080 that are not listed fall to the default. For example,
            // getErrorCode(2059) and getErrorCode(2063) both return
            // R.string.error_stripe_add_card.
            2060 -> return R.string.error_2060
            2061 -> return R.string.error_2061
            2062 -> return R.string.error_2062
            2064 -> return R.string.error_2064
            2078 -> return R.string.error_2078
            2080 -> return R.string.error_2080
            3000 -> return R.string.error_3000
            4001 -> return R.string.error_4001
            4006 -> return R.string.error_4006
            81501 -> return R.string.error_81501
            81503 -> return R.string.error_81503
            81509 -> return R.string.error_81509
            81520 -> return R.string.error_81520
            81528 -> return R.string.error_81528
            81531 -> return R.string.error_81531
            81703 -> return R.string.error_81703
            81723 -> return R.string.error_81723
            81809 -> return R.string.error_81809
            81813 -> return R.string.error_81813
            91508 -> return R.string.error_91508
            91522 -> return R.string.error_91522
            91546 -> return R.string.error_91546
            91577 -> return R.string.error_91577
            91730 -> return R.string.error_91730
            91734 -> return R.string.error_91734
            91738 -> return R.string.error_91738
            91745 -> return R.string.error_91745
            // This is the last explicit code. Any other Int, including 0 and negative values,
            // reaches else and returns error_stripe_add_card.
            91826 -> return R.string.error_91826
            else -> return R.string.error_stripe_add_card
        }
    }
}
