package com.norvelor

import com.norvelor.TestSupport.MIN
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.closedSession
import com.norvelor.TestSupport.usage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StatsCalculatorTest {
    private val day = "20260105"
    private val start = Calendar.getInstance().apply { clear(); set(2026, 0, 5) }.timeInMillis
    private fun at(min: Int) = start + 10 * 60 * MIN + min * MIN   // 当天 10:00 起的第 min 分钟
    private fun stats(endMin: Int = 120) = StatsCalculator.computeDay(app, day, start, at(endMin))

    @Before fun setUp() = Prefs.setStudyWhitelist(app, setOf("com.example.dict"))

    @Test fun overlapsCountOnceAndFunStopsDuringASession() {
        usage("com.example.dict", at(0), at(30))
        usage("com.example.game", at(40), at(60))
        closedSession(at(15), at(45))
        // 学习 0–45（应用与计时段重叠只算一次）；娱乐只算计时段之后的 45–60
        assertEquals(StatsCalculator.TodayStats(60 * MIN, 45 * MIN, 15 * MIN), stats())
    }

    @Test fun aSessionWithNoAppInFrontIsStudyAndThisAppIsIgnored() {
        usage(app.packageName, at(0), at(30))
        closedSession(at(10), at(30))
        assertEquals(StatsCalculator.TodayStats(20 * MIN, 20 * MIN, 0), stats())
    }

    @Test fun anAppStillInFrontCountsUpToTheEndOfTheRange() {
        usage("com.example.game", at(90))
        assertEquals(StatsCalculator.TodayStats(30 * MIN, 0, 30 * MIN), stats())
    }

    @Test fun withoutUsageAccessOnlySessionsCount() {
        TestSupport.denyUsageAccess()
        usage("com.example.game", at(0), at(30))
        closedSession(at(40), at(50))
        assertEquals(StatsCalculator.TodayStats(10 * MIN, 10 * MIN, 0), stats())
    }
}
