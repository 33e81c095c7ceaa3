-- The bundled city database (res/raw/locations.sqlite) that DB/DataBaseHelper copies and
-- DB/LocationDB searches (LIKE 'text%' on the Arabic and English names). Rebuild with:
--   rm -f src/main/res/raw/locations.sqlite && sqlite3 src/main/res/raw/locations.sqlite < src/main/db/locations.sql
CREATE TABLE locations (ar_country TEXT, ar_city TEXT, en_country TEXT, en_city TEXT, lat REAL, loong REAL, time_zone TEXT);
INSERT INTO locations VALUES
 ('مصر', 'القاهرة', 'Egypt', 'Cairo', 30.0444, 31.2357, '+02:00'),
 ('مصر', 'الإسكندرية', 'Egypt', 'Alexandria', 31.2001, 29.9187, '+02:00'),
 ('السعودية', 'مكة المكرمة', 'Saudi Arabia', 'Makkah', 21.3891, 39.8579, '+03:00'),
 ('السعودية', 'المدينة المنورة', 'Saudi Arabia', 'Madinah', 24.5247, 39.5692, '+03:00'),
 ('السعودية', 'الرياض', 'Saudi Arabia', 'Riyadh', 24.7136, 46.6753, '+03:00'),
 ('الإمارات', 'دبي', 'United Arab Emirates', 'Dubai', 25.2048, 55.2708, '+04:00'),
 ('تركيا', 'إسطنبول', 'Turkey', 'Istanbul', 41.0082, 28.9784, '+03:00'),
 ('المغرب', 'الدار البيضاء', 'Morocco', 'Casablanca', 33.5731, -7.5898, '+01:00'),
 ('المملكة المتحدة', 'لندن', 'United Kingdom', 'London', 51.5074, -0.1278, '+00:00'),
 ('باكستان', 'كراتشي', 'Pakistan', 'Karachi', 24.8607, 67.0011, '+05:00'),
 ('ماليزيا', 'كوالالمبور', 'Malaysia', 'Kuala Lumpur', 3.1390, 101.6869, '+08:00'),
 ('إندونيسيا', 'جاكرتا', 'Indonesia', 'Jakarta', -6.2088, 106.8456, '+07:00'),
 ('الولايات المتحدة', 'نيويورك', 'United States', 'New York', 40.7128, -74.0060, '-05:00');
