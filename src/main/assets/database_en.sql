CREATE TABLE CONFIG (CONF_KEY VARCHAR(50) PRIMARY KEY, CONF_VALUE VARCHAR(255));
CREATE TABLE FOLDERS (CIDFOLDER INT AUTO_INCREMENT PRIMARY KEY, ID_FOLDER_PARENT INT DEFAULT -1 NOT NULL,
  TITLE VARCHAR(255), DESCRIPTION VARCHAR(4000), SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL,
  SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL, LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE,
  SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE TAGS (CIDTAG INT AUTO_INCREMENT PRIMARY KEY, CIDTAGPARENT INT DEFAULT -1 NOT NULL,
  LABEL_FR VARCHAR(255), LABEL_EN VARCHAR(255), ALTERNATE_KEYWORDS_FR VARCHAR(4000), ALTERNATE_KEYWORDS_EN VARCHAR(4000),
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE RECIPES (CIDRECIPE INT AUTO_INCREMENT PRIMARY KEY, CIDFOLDER INT, TITLE VARCHAR(1000), PRESENTATION VARCHAR,
  PORTIONNAME VARCHAR(255), INGREDIENTS VARCHAR, INSTRUCTIONS VARCHAR, TAGS VARCHAR(4000), CREATIONDATE DATE,
  MODIFICATIONDATE DATE, FORMID INT DEFAULT 0, SOURCELINKNAME VARCHAR(1000), SOURCELINKURL VARCHAR(4000),
  PREPTIME VARCHAR(100), COOKTIME VARCHAR(100), MARINADETIME VARCHAR(100), COOLINGTIME VARCHAR(100),
  DIFFICULTY INT DEFAULT 0, MAINPICTUREFILENAME VARCHAR(1000), RATING INT DEFAULT 0, FAVORITE BOOLEAN DEFAULT FALSE,
  TRIED BOOLEAN DEFAULT FALSE, FREETAGS VARCHAR(4000), NUTRITION_DESCRIPTION VARCHAR(1000), NUTRITION_CALORIES VARCHAR(100),
  NUTRITION_LIPIDES VARCHAR(100), NUTRITION_GLUCIDES VARCHAR(100), NUTRITION_PROTEIN VARCHAR(100),
  NUTRITION_CHOLEST VARCHAR(100), NUTRITION_FIBERS VARCHAR(100), NOTES VARCHAR,
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE RECIPE_PICTURES (CIDPICTURE INT AUTO_INCREMENT PRIMARY KEY, CIDRECIPE INT NOT NULL, FILENAME VARCHAR(1000),
  EMBEDDED BOOLEAN DEFAULT FALSE, MAINPIC BOOLEAN DEFAULT FALSE, PICNDX INT DEFAULT 0,
  SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL, SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE, SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE MENU (CIDRECIPE INT NOT NULL, DAY DATE NOT NULL, SERVER_INSERTED_ON BIGINT DEFAULT 0 NOT NULL,
  SERVER_UPDATED_ON BIGINT DEFAULT 0 NOT NULL, LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT TRUE,
  SYNCH_ENTITY_ID UUID DEFAULT RANDOM_UUID() UNIQUE);
CREATE TABLE DELETED_ENTITIES (SYNCH_ENTITY_ID UUID NOT NULL, TABLE_NAME VARCHAR(50) NOT NULL);
CREATE TABLE GROCERY_LISTS (CID_GROCERY_LIST UUID PRIMARY KEY, LIST_CONTENT VARCHAR,
  SERVER_INSERTED_ON BIGINT NOT NULL DEFAULT 0, SERVER_UPDATED_ON BIGINT NOT NULL DEFAULT 0,
  LOCAL_CHANGE_SINCE_LAST_SYNCH BOOLEAN DEFAULT FALSE, CHECKED_ITEMS VARCHAR(10000));

CREATE TRIGGER TRG_DEL_FOLDERS AFTER DELETE ON FOLDERS FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_TAGS AFTER DELETE ON TAGS FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_RECIPES AFTER DELETE ON RECIPES FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_RECIPE_PICTURES AFTER DELETE ON RECIPE_PICTURES FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";
CREATE TRIGGER TRG_DEL_MENU AFTER DELETE ON MENU FOR EACH ROW CALL "com.teltevio.androidapp.data.jdbc.DeletedEntitiesTrigger";

INSERT INTO CONFIG (CONF_KEY, CONF_VALUE) VALUES ('VERSION', '17');

-- Tags: both languages in every row; top-level tags have parent -1.
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (1, -1, 'Régime et particularités', 'Diets and characteristics', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (2, -1, 'Préparation', 'Preparation methods', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (3, -1, 'Ingrédients principaux', 'Main ingredients', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (4, 1, 'Végétarien', 'Vegetarian', 'végé sans viande', 'veggie meatless');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (5, 1, 'Sans gluten', 'Gluten-free', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (6, 2, 'Au four', 'Baked', 'four gratin', 'oven');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (7, 2, 'Mijoté', 'Simmered', 'casserole', 'stew');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (8, 2, 'Sans cuisson', 'No-cook', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (9, 3, 'Légumes', 'Vegetables', '', '');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (10, 3, 'Légumineuses', 'Legumes', 'lentilles pois haricots', 'lentils peas beans');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (11, 3, 'Oeufs', 'Eggs', 'oeuf', 'egg');
INSERT INTO TAGS (CIDTAG, CIDTAGPARENT, LABEL_FR, LABEL_EN, ALTERNATE_KEYWORDS_FR, ALTERNATE_KEYWORDS_EN) VALUES (12, 3, 'Chocolat', 'Chocolate', 'cacao', 'cocoa');

-- Folders: top-level folders have parent -1.
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (1, -1, 'Main dishes', 'Everyday meals');
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (2, -1, 'Soups', 'Soups and broths');
INSERT INTO FOLDERS (CIDFOLDER, ID_FOLDER_PARENT, TITLE, DESCRIPTION) VALUES (3, -1, 'Desserts', 'Cakes, mousses and other treats');

-- Sample recipes; MAINPICTUREFILENAME names an asset picture.
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOKTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, NUTRITION_DESCRIPTION, NUTRITION_CALORIES, SYNCH_ENTITY_ID)
VALUES (1, 1, 'Leek quiche',
  'A creamy leek and cheese quiche, just right for a light supper with a green salad.',
  '6 servings',
  '<ingredients><group title="Pastry"><ingLine>250 g (2 cups) all-purpose flour</ingLine><ingLine>125 g (1/2 cup) cold butter, diced</ingLine><ingLine>1 pinch salt</ingLine><ingLine>60 ml (1/4 cup) cold water</ingLine></group><group title="Filling"><ingLine>3 leeks, thinly sliced</ingLine><ingLine>15 ml (1 tbsp) butter</ingLine><ingLine>3 eggs</ingLine><ingLine>250 ml (1 cup) light cream</ingLine><ingLine>100 g (1 cup) grated Gruyère</ingLine><ingLine>Salt and pepper</ingLine></group></ingredients>',
  '<instructions><insLine>Preheat the oven to 375 °F (190 °C).</insLine><insLine>Rub the butter into the flour and salt with your fingertips, add the water and shape into a ball. Roll out the pastry and line a pie plate.</insLine><insLine>Soften the leeks in the butter for 10 minutes.</insLine><insLine>Beat the eggs with the cream, season with salt and pepper. Stir in the leeks and the cheese.</insLine><insLine>Pour into the crust and bake 35 to 40 minutes, until the filling is set.</insLine></instructions>',
  '4 6 9 11 ', DATE '2014-03-02', DATE '2014-03-02',
  'PT30M', 'PT40M', 2, 'sample_quiche.jpg', 8, TRUE, TRUE, 'brunch', '1 slice', '380', '792d706b-bcdb-4a88-9241-c2f401ef9d4e');
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOKTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, SYNCH_ENTITY_ID)
VALUES (2, 2, 'Lentil soup',
  'A hearty, comforting soup, ready in under an hour.',
  '4 servings',
  '<ingredients><ingLine>250 ml (1 cup) green lentils, rinsed</ingLine><ingLine>1 onion, chopped</ingLine><ingLine>2 carrots, diced</ingLine><ingLine>2 celery stalks, diced</ingLine><ingLine>1 garlic clove, minced</ingLine><ingLine>1.5 litres (6 cups) vegetable stock</ingLine><ingLine>15 ml (1 tbsp) olive oil</ingLine><ingLine>5 ml (1 tsp) ground cumin</ingLine></ingredients>',
  '<instructions><insLine>In a large saucepan, soften the onion, garlic, carrots and celery in the oil for 5 minutes.</insLine><insLine>Add the cumin, lentils and stock. Bring to a boil.</insLine><insLine>Cover and simmer for 40 minutes, until the lentils are tender. Adjust the seasoning.</insLine></instructions>',
  '4 5 7 10 ', DATE '2014-03-05', DATE '2014-03-05',
  'PT15M', 'PT45M', 1, 'sample_soup.jpg', 7, FALSE, TRUE, '', '94560c55-2340-430c-9a06-6990c1b7bc74');
INSERT INTO RECIPES (CIDRECIPE, CIDFOLDER, TITLE, PRESENTATION, PORTIONNAME, INGREDIENTS, INSTRUCTIONS, TAGS, CREATIONDATE, MODIFICATIONDATE,
  PREPTIME, COOLINGTIME, DIFFICULTY, MAINPICTUREFILENAME, RATING, FAVORITE, TRIED, FREETAGS, SYNCH_ENTITY_ID)
VALUES (3, 3, 'Chocolate mousse',
  'The classic chocolate mousse: light, rich and no baking needed.',
  '6 servings',
  '<ingredients><ingLine>200 g (7 oz) dark chocolate</ingLine><ingLine>6 eggs, separated</ingLine><ingLine>30 ml (2 tbsp) sugar</ingLine><ingLine>1 pinch salt</ingLine></ingredients>',
  '<instructions><insLine>Melt the chocolate over a double boiler and let it cool slightly.</insLine><insLine>Stir the egg yolks into the chocolate one at a time.</insLine><insLine>Beat the egg whites with the salt to stiff peaks, then beat in the sugar.</insLine><insLine>Gently fold the whites into the chocolate in three additions.</insLine><insLine>Spoon into glasses and chill for at least 3 hours.</insLine></instructions>',
  '5 8 11 12 ', DATE '2014-03-09', DATE '2014-03-09',
  'PT20M', 'PT3H', 2, 'sample_mousse.jpg', 9, TRUE, FALSE, 'party', '054a859d-720a-4d1e-b7fe-df453a07c229');
